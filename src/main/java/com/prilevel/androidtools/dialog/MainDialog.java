/*
 * A subclass implements getDefault and reads getDialogParams and getMode when it builds its
 * dialog, and createDialog gives it a builder to start from. setDialogParams returns the dialog,
 * so the params can be set in the same expression that shows it.
 */
package com.prilevel.androidtools.dialog;

import android.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import com.prilevel.androidtools.holder.DialogParamsHolder;

/**
 * Dialog fragment described by a DialogParamsHolder. The params are held in memory only: a dialog
 * that the system recreates has none (getDialogParams() returns null).
 */
public abstract class MainDialog extends DialogFragment {

    private DialogParamsHolder dialogParams;

    /**
     * @return the mode of a dialog whose params name none
     */
    public abstract Enum<?> getDefault();

    /**
     * @return the params' mode, else getDefault()
     */
    public Enum<?> getMode() {
        // Trace: missing params and params whose mode is null both give getDefault().
        return dialogParams != null && dialogParams.getMode() != null ? dialogParams.getMode() : getDefault();
    }

    public DialogParamsHolder getDialogParams() {
        return dialogParams;
    }

    public MainDialog setDialogParams(DialogParamsHolder params) {
        this.dialogParams = params;
        return this;
    }

    /**
     * A builder on the host's context; the subclass sets title, message, buttons and content from
     * the params.
     */
    protected AlertDialog.Builder createDialog() {
        // requireContext throws IllegalStateException while the fragment is not attached.
        return new AlertDialog.Builder(requireContext());
    }
}
