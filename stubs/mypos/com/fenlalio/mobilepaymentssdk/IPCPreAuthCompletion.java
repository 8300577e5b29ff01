/*
 * Only the order id, a positive amount and the currency are checked, and the amount is never
 * compared with an earlier reservation.
 */
package com.fenlalio.mobilepaymentssdk;

/**
 * Stand-in for the card-payment SDK's pre-authorisation completion: charges the given amount of an
 * order's reservation. Declines (onError) unless MyPos.setApproving(true); when approving, the
 * final amount answered is the amount asked for.
 */
public class IPCPreAuthCompletion {

    public interface OnCommandCompleteListener {
        void onCommandCompleted(String finalAmount);

        void onError(int error);
    }

    private String orderId;
    private String amount;
    private String currency;
    private OnCommandCompleteListener listener;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOnCommandCompleteListener(OnCommandCompleteListener listener) {
        this.listener = listener;
    }

    public void sendRequest() {
        final OnCommandCompleteListener answer = listener;
        if (answer == null) {
            return;
        }
        final String finalAmount = amount;
        MyPos.answer(!MyPos.isEmpty(orderId) && MyPos.isAmount(amount) && !MyPos.isEmpty(currency),
                answer::onError, () -> answer.onCommandCompleted(finalAmount));
    }
}
