/*
 * Lets the user choose one of the supported languages from a single-choice list. Item taps go to
 * the item listener, and the select and close buttons go to the click listener.
 */
package org.syvotor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.syvotor.R;
import org.syvotor.constants.MainConstants;

public class SelectLanguageDialog extends MainDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();

        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            // The list comes from a constant, not from the params, and -1 starts with no language
            // selected.
            builder.setSingleChoiceItems(MainConstants.SUPPORTED_LANGUAGES, -1, getDialogParams().getItemOnClickListener());
            // These buttons are set on the builder, so the dialog closes itself after the listener
            // runs.
            builder.setPositiveButton(R.string.select, getDialogParams().getOnClickListener());
            builder.setNegativeButton(R.string.close, getDialogParams().getOnClickListener());
        }

        return builder.create();
    }

}
