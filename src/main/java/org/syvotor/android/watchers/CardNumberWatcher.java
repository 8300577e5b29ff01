/*
 * Sets DigitGroupsWatcher to sixteen digits in groups of four; a seventeenth typed digit is
 * dropped.
 */
package org.syvotor.android.watchers;

/**
 * Keeps a card number field as up to 16 digits in groups of four joined by dashes, e.g.
 * "1234-5678-9012-3456".
 */
public class CardNumberWatcher extends DigitGroupsWatcher {

    public CardNumberWatcher() {
        super(16, 4, '-');
    }
}
