/*
 * Lets the user pick a cancel reason from a list given in the dialog params. Item taps go to the
 * item listener. The select and close buttons are re-wired in onStart, so neither closes the
 * dialog by itself and both forward to the params' click listener. That listener decides when to
 * dismiss.
 */
package org.syvotor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.syvotor.R;

public class SelectCancelReasonDialog extends MainDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();

        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            // The items must really be a String[], or the cast fails. -1 means no reason is
            // selected at first.
            builder.setSingleChoiceItems((String[]) getDialogParams().getItems(), -1, getDialogParams().getItemOnClickListener());
            // The null listeners are replaced in onStart, which keeps the dialog open unless the
            // params listener closes it.
            builder.setPositiveButton(R.string.select, null);
            builder.setNegativeButton(R.string.close, null);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null && getDialogParams() != null) {
            // The click is forwarded with the dialog and the button id, as the builder would have
            // done, minus the automatic dismissal.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v ->
                    getDialogParams().getOnClickListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE));

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v ->
                    getDialogParams().getOnClickListener().onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        } else {
            // Without params there are no buttons to wire, so the dialog is closed.
            dismiss();
        }
    }

}
