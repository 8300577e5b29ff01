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
        final int error;
        if (!MyPos.getInstance().isInitialized() || MyPos.isEmpty(orderId)) {
            error = MyPos.ERROR_INVALID_DATA;
        } else if (!MyPos.isApproving()) {
            error = MyPos.ERROR_DECLINED;
        } else {
            error = 0;
        }
        MyPos.post(() -> {
            if (error != 0) {
                answer.onError(error);
            } else {
                answer.onCommandCompleted();
            }
        });
    }
}
