package org.syvotor.android.watchers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a card number field as up to 16 digits in groups of four joined by dashes, e.g.
 * "1234-5678-9012-3456". A dash is only written before a following digit, so deleting the last
 * digit of a group also removes its dash.
 */
public class CardNumberWatcher implements TextWatcher {

    private static final int MAX_DIGITS = 16;
    private static final int GROUP = 4;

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
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % GROUP == 0) {
                formatted.append('-');
            }
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().contentEquals(s)) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
