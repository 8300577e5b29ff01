package com.fenlalio.mobilepaymentssdk.interfaces;

import android.content.Intent;

import com.fenlalio.mobilepaymentssdk.holder.PaymentCardHolder;

/**
 * Progress and outcome of PaymentSdkHelper's add-card flow.
 */
public interface OnPaymentCardAdd {

    /** The input passed validation and the card is being sent. */
    void onStarted();

    /** The card was stored; the holder carries its title, type, last digits, expiry and token. */
    void onConfirmed(PaymentCardHolder card);

    /** The flow needs a screen (3-D Secure); its result must go back to PaymentSdkHelper.onActivityResult. */
    void onStartActivityForResult(Intent intent, int requestCode);

    /** The card was not stored: 1 for a failed init or 3-D Secure, else the SDK's error code. */
    void onError(int code);
}
