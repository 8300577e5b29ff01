/*
 * Builds a plain warning alert from the params' title and message, with one close button.
 */
package org.syvotor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.syvotor.R;

public class SimpleWarningDialog extends MainDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();

        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            builder.setMessage(getDialogParams().getMessage());
            // The close click reaches the params listener as BUTTON_POSITIVE before the dialog
            // closes.
            builder.setPositiveButton(R.string.close, getDialogParams().getOnClickListener());
        }

        return builder.create();
    }

}
