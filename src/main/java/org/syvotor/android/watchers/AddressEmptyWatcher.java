/*
 * A TextWatcher meant to be added to both the street and the house field. After any edit it
 * re-reads both fields' lengths, not only the edited text, so the clear button always reflects the
 * pair.
 */
package org.syvotor.android.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the clear button while the street or the house field has text, and hides it (INVISIBLE)
 * when both are empty.
 */
public class AddressEmptyWatcher implements TextWatcher {

    private final EditText street;
    private final EditText house;
    private final View clearButton;

    public AddressEmptyWatcher(EditText street, EditText house, View clearButton) {
        this.street = street;
        this.house = house;
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean empty = street.length() == 0 && house.length() == 0;
        // INVISIBLE keeps the button's space in the layout, so the row does not shift when the
        // button toggles.
        clearButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }
}
