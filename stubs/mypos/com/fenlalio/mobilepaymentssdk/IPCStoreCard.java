/*
 * The token is computed before validation from the joined values, with any null written as "null",
 * so the same card and SID always give the same token. A null customName answers an empty
 * description, and without a listener sendRequest returns silently.
 */
package com.fenlalio.mobilepaymentssdk;

/**
 * Stand-in for the card-payment SDK's card storing request, which checks a card with a small
 * verification amount and returns a token for it. Declines (onError) unless
 * MyPos.setApproving(true). When approving, the token is derived from the PAN, expiry date, holder
 * name and the SDK's SID, and the description is the custom name. Nothing is charged here, so the
 * auto-reverse flag and the 3-D Secure ids beyond ECI and AVV change nothing, and their setters
 * keep nothing.
 */
public class IPCStoreCard {

    public interface OnCommandCompleteListener {
        void onCommandComplete(String token, String description);

        void onError(int error);
    }

    private String cardType;
    private String pan;
    private String cardHolderName;
    private String customName;
    private String expDate;
    private String cvc;
    private String eci;
    private String avv;
    private String amount;
    private String currency;
    private OnCommandCompleteListener listener;

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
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

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAutoReverse(boolean autoReverse) {
    }

    public void setOnCommandCompleteListener(OnCommandCompleteListener listener) {
        this.listener = listener;
    }

    public void sendRequest() {
        final OnCommandCompleteListener answer = listener;
        if (answer == null) {
            return;
        }
        final String token = MyPos.hash(pan, expDate, cardHolderName, MyPos.getInstance().getSid()).substring(0, 32);
        final String description = customName == null ? "" : customName;
        MyPos.answer(MyPos.isAmount(amount) && !MyPos.isEmpty(currency)
                        && MyPos.isCardDataValid(cardType, pan, cardHolderName, expDate, cvc, eci, avv),
                answer::onError, () -> answer.onCommandComplete(token, description));
    }
}
