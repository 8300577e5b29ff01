/*
 * In this stub, sendRequest returns without any answer when no listener is set. Otherwise it
 * checks the stored fields and passes the outcome to MyPos.answer, so the listener is called later
 * on the main thread, never from inside sendRequest. A token that is set but blank is refused
 * rather than treated as absent.
 */
package com.fenlalio.mobilepaymentssdk;

/**
 * Stand-in for the card-payment SDK's pre-authorisation request: reserves an amount for an order,
 * either on a stored card token or on entered card data. Declines (onError) unless
 * MyPos.setApproving(true). When approving, the answer is a 12-digit reference number (rrn) derived
 * from the order id, amount, currency and the token or PAN. The account settlement and the 3-D
 * Secure ids beyond ECI and AVV change nothing here, so their setters keep nothing.
 */
public class IPCIAPreAuthorization {

    public interface OnCommandCompleteListener {
        void onCommandCompleted(String rrn);

        void onError(int error);
    }

    private String amount;
    private String currency;
    private String orderId;
    private String cardToken;
    private String cardType;
    private String pan;
    private String cardHolderName;
    private String expDate;
    private String cvc;
    private String eci;
    private String avv;
    private OnCommandCompleteListener listener;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    /** May stay null. */
    public void setAccountSettlement(String accountSettlement) {
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    /** YYMM. */
    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setCVC(String cvc) {
        this.cvc = cvc;
    }

    public void setECI(String eci) {
        this.eci = eci;
    }

    public void setAVV(String avv) {
        this.avv = avv;
    }

    public void setXID(String xid) {
    }

    public void setProgramProtocol(String programProtocol) {
    }

    public void setDsTransactionId(String dsTransactionId) {
    }

    public void setOnCommandCompleteListener(OnCommandCompleteListener listener) {
        this.listener = listener;
    }

    public void sendRequest() {
        final OnCommandCompleteListener answer = listener;
        if (answer == null) {
            return;
        }
        // A token stands for a stored card; without one the entered card data must be complete.
        boolean cardValid = cardToken != null ? !MyPos.isEmpty(cardToken)
                : MyPos.isCardDataValid(cardType, pan, cardHolderName, expDate, cvc, eci, avv);
        final String rrn = MyPos.reference(orderId, amount, currency, cardToken != null ? cardToken : pan);
        MyPos.answer(MyPos.isAmount(amount) && !MyPos.isEmpty(currency) && !MyPos.isEmpty(orderId) && cardValid,
                answer::onError, () -> answer.onCommandCompleted(rrn));
    }
}
