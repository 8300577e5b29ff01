/*
 * Sets DigitGroupsWatcher to four digits in pairs, so typing 1227 shows 12/27.
 */
package org.syvotor.android.watchers;

/**
 * Keeps a card expiry field as "MM/YY": up to four digits, with a slash written before the third
 * one.
 */
public class CardDateWatcher extends DigitGroupsWatcher {

    public CardDateWatcher() {
        super(4, 2, '/');
    }
}
