/*
 * Builds a result alert whose icon shows success or failure. Title, message, the positive label
 * and one click listener come from the dialog params. The listener is shared by both buttons.
 */
package org.syvotor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.syvotor.R;

public class CustomAlertDialog extends MainDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();

        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            builder.setMessage(getDialogParams().getMessage());
            // isStatus true selects the success icon, and false selects the error icon.
            builder.setIcon(getDialogParams().isStatus() ? R.drawable.ic_success : R.drawable.ic_error);
            builder.setPositiveButton(getDialogParams().getPositiveResId(), getDialogParams().getOnClickListener());
            // The positive and close buttons share one listener, which can only tell them apart by
            // the which argument.
            builder.setNegativeButton(R.string.close, getDialogParams().getOnClickListener());
        }

        return builder.create();
    }
}
