/*
 * Builds a rate prompt with rate, later and never buttons. Title and message come from the dialog
 * params.
 */
package org.syvotor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.syvotor.R;

public class RateUsDialog extends MainDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();

        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            builder.setMessage(getDialogParams().getMessage());
            // All three buttons share one listener, and the which constant (positive, neutral or
            // negative) is the only way to know which choice was made.
            builder.setPositiveButton(R.string.rate, getDialogParams().getOnClickListener());
            builder.setNeutralButton(R.string.later, getDialogParams().getOnClickListener());
            builder.setNegativeButton(R.string.never, getDialogParams().getOnClickListener());
        }

        return builder.create();
    }
}
