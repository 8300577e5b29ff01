/*
 * Shows a single-choice list from the dialog params with a preselected item and a close button.
 */
package org.syvotor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.syvotor.R;

public class SimpleSelectDialog extends MainDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();

        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            // Item taps go to the params click listener with the item index as which. A
            // single-choice tap does not close the dialog, so the listener must dismiss it if
            // needed.
            builder.setSingleChoiceItems((String[]) getDialogParams().getItems(), getDialogParams().getCheckedItem(),
                    getDialogParams().getOnClickListener());
            // Close has no listener and only dismisses the dialog.
            builder.setNegativeButton(R.string.close, null);
        }

        return builder.create();
    }
}
