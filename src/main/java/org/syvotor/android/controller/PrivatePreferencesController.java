/*
 * Adds three boolean settings to the library's PreferencesController through its
 * getSharedPreferences and removePreference. Each getter supplies its own default for a missing
 * key, so removing a key brings that default back.
 */
package org.syvotor.android.controller;

import android.content.Context;

import com.prilevel.androidtools.controller.PreferencesController;

/**
 * The rider's payment choices, kept beside the library's preferences. Card and credits start
 * off; the payment screen is offered until it has been opened once.
 */
public class PrivatePreferencesController extends PreferencesController {

    private static final String PAY_CARD = "payCard";
    private static final String PAY_CREDITS = "payCredits";
    private static final String SHOW_PAYMENTS = "showPayments";

    public PrivatePreferencesController(Context context) {
        super(context);
    }

    public boolean isPayCard() {
        return getSharedPreferences().getBoolean(PAY_CARD, false);
    }

    public void setPayCard(boolean payCard) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getter already sees the new value.
        getSharedPreferences().edit().putBoolean(PAY_CARD, payCard).apply();
    }

    public boolean isPayCredits() {
        return getSharedPreferences().getBoolean(PAY_CREDITS, false);
    }

    public void setPayCredits(boolean payCredits) {
        getSharedPreferences().edit().putBoolean(PAY_CREDITS, payCredits).apply();
    }

    public boolean isShowPayments() {
        return getSharedPreferences().getBoolean(SHOW_PAYMENTS, true);
    }

    public void setShowPayments(boolean showPayments) {
        getSharedPreferences().edit().putBoolean(SHOW_PAYMENTS, showPayments).apply();
    }

    /**
     * With the card gone, card payment is no longer chosen.
     */
    public void removeUserCard() {
        // After the key is removed, isPayCard falls back to its default of false.
        removePreference(PAY_CARD);
    }
}
