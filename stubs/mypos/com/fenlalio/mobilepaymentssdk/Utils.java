/*
 * The helpers share no state. showErrorToast needs a thread with a Looper, as Toast does, and
 * isEmailValid returns false for null.
 */
package com.fenlalio.mobilepaymentssdk;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import java.util.Locale;

/**
 * Stand-in for the card-payment SDK's helpers: amount text for requests, error toasts, e-mail
 * check and card type names (of the types IPCTdsBin answers).
 */
public class Utils {

    /** Two decimals with a dot, e.g. 0.1f gives "0.10". */
    public static String formatAmount(float amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The brand name of an SDK card type ("1" to "4", see IPCTdsBin.cardTypeOf); "" for others. */
    public static String getCardTypeName(String cardType) {
        if (cardType == null) {
            return "";
        }
        switch (cardType) {
            case "1":
                return "Mastercard";
            case "2":
                return "Maestro";
            case "3":
                return "Visa";
            case "4":
                return "American Express";
            default:
                return "";
        }
    }
}
