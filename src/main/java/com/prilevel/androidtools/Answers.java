/*
 * Both methods turn the event into one debug line through Logger.d under the tag "Answers".
 * logCustom appends the Bundle's toString, so its keys and values appear in that line.
 */
package com.prilevel.androidtools;

import android.content.Context;
import android.os.Bundle;

/**
 * Analytics facade. No analytics service is connected: events are only written to the log.
 */
public class Answers {
    private static final String TAG = "Answers";

    public static void logLogin(Context context, boolean success) {
        Logger.d(TAG, "Login success=" + success);
    }

    public static void logCustom(Context context, String event, Bundle attributes) {
        Logger.d(TAG, event + " " + attributes);
    }
}
