/*
 * Pulls a numeric password out of an SMS delivered by the SMS Retriever broadcast and passes it to
 * the listener given at construction. onReceive drops other actions and any status other than
 * SUCCESS, then getPassword tries the colon pattern first and the standalone-digits pattern
 * second. The listener is called only when one of the two patterns matches.
 */
package org.syvotor.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the password found in the message to the
 * listener. The server's message reads like "<#> Your password: 123456" followed by the app hash.
 */
public class SmsPasswordReceiver extends BroadcastReceiver {

    public interface OnPasswordReceived {
        void onPasswordReceived(String password);
    }

    /** The digits after the first colon. */
    private static final Pattern AFTER_COLON = Pattern.compile(":\\s*(\\d+)");
    /** Otherwise the first run of 4 to 8 digits that stands alone. */
    private static final Pattern DIGITS = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    private final OnPasswordReceived listener;

    public SmsPasswordReceiver(OnPasswordReceived listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Status status = intent.getParcelableExtra(SmsRetriever.EXTRA_STATUS);
        // A timeout or failure status also ends here, so the listener hears nothing in that case.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String password = getPassword(intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE));
        if (password != null) {
            listener.onPasswordReceived(password);
        }
    }

    /**
     * Returns null when the message holds no password.
     */
    private static String getPassword(String message) {
        if (message == null) {
            return null;
        }
        Matcher matcher = AFTER_COLON.matcher(message);
        // Tried first, so the number after a colon wins even when an earlier standalone digit run
        // exists. Any length counts here, so ": 12" yields "12".
        if (matcher.find()) {
            return matcher.group(1);
        }
        matcher = DIGITS.matcher(message);
        return matcher.find() ? matcher.group(1) : null;
    }
}
