/*
 * A base TextWatcher that rebuilds the field from its digits after every edit. It strips every
 * other character, caps the digit count, reinserts the separators, and writes back only when the
 * result differs. Subclasses set only the three parameters.
 */
package org.syvotor.android.watchers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a field as up to maxDigits digits in groups of groupSize joined by the separator. A
 * separator is only written before a following digit, so deleting the last digit of a group also
 * removes its separator.
 */
abstract class DigitGroupsWatcher implements TextWatcher {

    private final int maxDigits;
    private final int groupSize;
    private final char separator;

    /** True while this watcher rewrites the text, so the change it causes is not formatted again. */
    private boolean formatting = false;

    DigitGroupsWatcher(int maxDigits, int groupSize, char separator) {
        this.maxDigits = maxDigits;
        this.groupSize = groupSize;
        this.separator = separator;
    }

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
        // Spaces and typed separators are discarded here, so "4111 1111" becomes 41111111 before
        // the regrouping.
        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length() && i < maxDigits; i++) {
            // With groupSize 4, index 4 gets a separator first, so the digits 41111 become
            // "4111-1".
            if (i > 0 && i % groupSize == 0) {
                formatted.append(separator);
            }
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().contentEquals(s)) {
            // The flag is set around replace because replace fires afterTextChanged on this
            // watcher again; the nested call then returns at once instead of formatting a second
            // time.
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
