/*
 * Shows a progress dialog with title and message from the params while a taxi is being searched
 * for, with a single cancel button.
 */
package org.syvotor.android.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.syvotor.R;

public class SearchingTaxiDialog extends MainDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The platform ProgressDialog is used here, not the builder from createDialog.
        ProgressDialog progressDialog = new ProgressDialog(getContext());

        if (getDialogParams() != null) {
            progressDialog.setTitle(getDialogParams().getTitle());
            progressDialog.setMessage(getDialogParams().getMessage());
            // The cancel label sits on the positive button slot, so the listener receives
            // BUTTON_POSITIVE when the user cancels.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), getDialogParams().getOnClickListener());
        }

        return progressDialog;
    }
}
