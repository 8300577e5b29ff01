/*
 * Shows a bare spinner centred on screen in a dialog styled NoFrameProgressDialog, with no frame,
 * title or message. The static show overloads mirror ProgressDialog's and chain down to the
 * six-argument form, where the cancelable flag and the cancel listener are the arguments that
 * shape the dialog. The overload that takes only a context builds a non-cancelable dialog
 * directly.
 */
package org.syvotor.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.syvotor.R;

public class NoFrameProgressDialog extends Dialog {

	public NoFrameProgressDialog(Context context) {
		super(context, R.style.NoFrameProgressDialog);
	}

	public static NoFrameProgressDialog show(Context context) {
		NoFrameProgressDialog dialog = new NoFrameProgressDialog(context);

		dialog.setCancelable(false);
		// The progress bar is added at wrap-content size so the window shrinks to fit the spinner,
		// and centre gravity then places that window mid-screen.
		dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();

		return dialog;
	}

	public static NoFrameProgressDialog show(Context context,
			CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}

	public static NoFrameProgressDialog show(Context context,
			CharSequence title, CharSequence message, boolean indeterminate) {
		// Overloads without a cancelable argument pass false, so the dialog ignores back presses
		// and outside touches and has no cancel listener.
		return show(context, title, message, indeterminate, false, null);
	}

	public static NoFrameProgressDialog show(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static NoFrameProgressDialog show(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// Frameless: title and message are not shown
		NoFrameProgressDialog dialog = new NoFrameProgressDialog(context);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();

		return dialog;
	}

}
