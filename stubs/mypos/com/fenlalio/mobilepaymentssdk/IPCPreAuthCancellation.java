/*
 * Only a non-blank order id is checked, and sendRequest returns silently when no listener is set.
 */
package com.fenlalio.mobilepaymentssdk;

/**
 * Stand-in for the card-payment SDK's pre-authorisation cancellation: releases an order's
 * reservation. Declines (onError) unless MyPos.setApproving(true).
 */
public class IPCPreAuthCancellation {

    public interface OnCommandCompleteListener {
        void onCommandCompleted();

        void onError(int error);
    }

    private String orderId;
    private OnCommandCompleteListener listener;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOnCommandCompleteListener(OnCommandCompleteListener listener) {
        this.listener = listener;
    }

    public void sendRequest() {
        final OnCommandCompleteListener answer = listener;
        if (answer == null) {
            return;
        }
        MyPos.answer(!MyPos.isEmpty(orderId), answer::onError, answer::onCommandCompleted);
    }
}
