/*
 * Forwards every finished edit of the watched field to an OnAddressChanged listener without
 * reading the text; the listener does its own emptiness check.
 */
package org.syvotor.android.watchers;

import android.text.Editable;
import android.text.TextWatcher;

import org.syvotor.android.interfaces.OnAddressChanged;

/**
 * Reports every change of a street field, so the listener can re-check whether the fields are
 * empty.
 */
public class StreetEmptyWatcher implements TextWatcher {

    /**
     * Must not be null, because afterTextChanged calls it on every edit.
     */
    private final OnAddressChanged onAddressChanged;

    public StreetEmptyWatcher(OnAddressChanged onAddressChanged) {
        this.onAddressChanged = onAddressChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onAddressChanged.onAddressChanged();
    }
}
