/*
 * Both methods pass their text through String.valueOf, so a null message, or a throwable that has
 * none, is logged as the text "null".
 */
package com.prilevel.androidtools;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
