package org.syvotor.android.watchers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a card expiry field as "MM/YY": up to four digits, with a slash written before the third
 * one.
 */
public class CardDateWatcher implements TextWatcher {

    private static final int MAX_DIGITS = 4;

    /** True while this watcher rewrites the text, so the change it causes is not formatted again. */
    private boolean formatting = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(0, MAX_DIGITS);
        }
        String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!formatted.contentEquals(s)) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
