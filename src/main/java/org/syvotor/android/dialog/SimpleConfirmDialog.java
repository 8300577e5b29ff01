/*
 * Builds a yes/no confirmation whose title, message and both button labels come from the dialog
 * params. One click listener serves both buttons.
 */
package org.syvotor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SimpleConfirmDialog extends MainDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();

        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            builder.setMessage(getDialogParams().getMessage());
            builder.setPositiveButton(getDialogParams().getPositiveResId(), getDialogParams().getOnClickListener());
            // The negative label is a resource id from the params, so each caller must supply both
            // ids.
            builder.setNegativeButton(getDialogParams().getNegativeResId(), getDialogParams().getOnClickListener());
        }

        return builder.create();
    }
}
