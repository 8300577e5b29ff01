/*
 * Thin wrappers over Toast.makeText, one for a string resource and one for text; both return the
 * toast unshown.
 */
package org.syvotor.android.helper;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Makes a toast; the caller shows it.
 */
public class ToastHelper {

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
