/*
 * Builds and shows the app's themed alert, confirm, choice and progress dialogs, each wrapped in
 * DialogStyle and made non-cancelable, so back presses and outside touches do not dismiss them.
 * Methods that take View.OnClickListener first show the dialog with the empty dialogResultNull
 * listener, then fetch the created buttons and replace their click listeners. Such buttons no
 * longer close the dialog by themselves, so these methods return the dialog and the caller must
 * dismiss it. Methods that take DialogInterface listeners leave dismissal to the framework.
 */
package org.syvotor.android.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import org.syvotor.Constants;
import org.syvotor.R;

public class CustomDialogs {
	/**
	 * Empty placeholder listener, used where the real handler is attached to the button after
	 * showing or where a button needs no action.
	 */
	public static DialogInterface.OnClickListener dialogResultNull = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	public static void showAlertDialog(Context context, String title, String message, Boolean status, 
									DialogInterface.OnClickListener clickListenerOk, DialogInterface.OnClickListener clickListenerCancel) {
		// Showing Alert Message
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.DialogStyle));
		alertDialog.setCancelable(false);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// A true status shows the success icon and false shows the fail icon; a null Boolean would
		// throw on unboxing.
		alertDialog.setIcon(status ? R.drawable.success : R.drawable.fail);
		alertDialog.setPositiveButton(context.getString(R.string.ok), clickListenerOk);
		alertDialog.setNegativeButton(context.getString(R.string.cancel), clickListenerCancel);
		alertDialog.show();
	}

	public static AlertDialog showConfirmDialog(final Context context, final String title,
										  final String message, View.OnClickListener clickListenerOk, View.OnClickListener clickListenerCancel) {
		// Showing Alert Message
		AlertDialog.Builder alertDialogDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogStyle));
		alertDialogDialogBuilder.setCancelable(false);
		alertDialogDialogBuilder.setTitle(title);
		alertDialogDialogBuilder.setMessage(message);
		alertDialogDialogBuilder.setPositiveButton(context.getString(R.string.yes), dialogResultNull);
		alertDialogDialogBuilder.setNegativeButton(context.getString(R.string.no), dialogResultNull);

		AlertDialog alertDialogDialog = alertDialogDialogBuilder.create();
		// show() must come first, because getButton returns null until the dialog has been shown,
		// so the listeners below could not be attached earlier.
		alertDialogDialog.show();
		Button theButtonPositive = alertDialogDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// A listener set on the button itself bypasses the dialog's dismiss-on-click, so
		// clickListenerOk runs and the dialog stays open until the caller dismisses it.
		theButtonPositive.setOnClickListener(clickListenerOk);

		Button theButtonNegative = alertDialogDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		theButtonNegative.setOnClickListener(clickListenerCancel);
		return alertDialogDialog;
	}

	public static void showErrorDialog(Context context, String title, String message, DialogInterface.OnClickListener clickListenerOk) {
		// Showing Alert Message
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.DialogStyle));
		alertDialog.setCancelable(false);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setIcon(R.drawable.fail);
		alertDialog.setPositiveButton(context.getString(R.string.ok), clickListenerOk);
		alertDialog.show();
	}

	public static AlertDialog selectLanguageDialog(Context context, String title,
			DialogInterface.OnClickListener clickListenerRadioGroup, View.OnClickListener clickListenerOk, View.OnClickListener clickListenerCancel){
		AlertDialog.Builder languageDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogStyle));
		languageDialogBuilder.setCancelable(false);
		languageDialogBuilder.setTitle(title);
		// Index -1 leaves no language checked at first; clickListenerRadioGroup receives the
		// tapped item's index into Constants.SUPPORTED_LANGUAGES.
		languageDialogBuilder.setSingleChoiceItems(Constants.SUPPORTED_LANGUAGES, -1 , clickListenerRadioGroup);
		languageDialogBuilder.setPositiveButton(context.getString(R.string.select), dialogResultNull);
		languageDialogBuilder.setNegativeButton(context.getString(R.string.cancel), dialogResultNull);
		AlertDialog languageDialog = languageDialogBuilder.create();
		languageDialog.show();

		Button theButtonPositive = languageDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		theButtonPositive.setOnClickListener(clickListenerOk);

		Button theButtonNegative = languageDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		theButtonNegative.setOnClickListener(clickListenerCancel);

		return languageDialog;
	}
	
	public static AlertDialog selectCancelReasonDialog(Context context, String title, String []reasonCancelArray, 
			DialogInterface.OnClickListener clickListenerRadioGroup, View.OnClickListener clickListenerOk,
			View.OnClickListener clickListenerCancel){

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogStyle));
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(title);
		// Follows the same pattern as the language dialog, but with caller-supplied reasons, so
		// the index passed to clickListenerRadioGroup points into reasonCancelArray.
		dialogBuilder.setSingleChoiceItems(reasonCancelArray, -1 , clickListenerRadioGroup);
		dialogBuilder.setPositiveButton(context.getString(R.string.select), dialogResultNull);
		dialogBuilder.setNegativeButton(context.getString(R.string.cancel), dialogResultNull);
		AlertDialog cancelReasonDialog = dialogBuilder.create();
		cancelReasonDialog.show();

		Button theButtonPositive = cancelReasonDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		theButtonPositive.setOnClickListener(clickListenerOk);

		Button theButtonNegative = cancelReasonDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		theButtonNegative.setOnClickListener(clickListenerCancel);

		return cancelReasonDialog;
	}
	
	public static ProgressDialog searchingTaxiDialog(Context context, String title, String msg, View.OnClickListener clickListenerCancel, DialogInterface.OnKeyListener clickListenerKey) {
		ProgressDialog searchingTaxiDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.DialogStyle));
		searchingTaxiDialog.setTitle(title);
		searchingTaxiDialog.setMessage(msg);
		searchingTaxiDialog.setCancelable(false);
		// The only button is registered as the positive one even though it reads cancel, so it
		// must be looked up as BUTTON_POSITIVE.
		searchingTaxiDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.cancel), dialogResultNull);
		searchingTaxiDialog.show();
		
		Button buttonCancel = searchingTaxiDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		buttonCancel.setOnClickListener(clickListenerCancel);
		// As the dialog is not cancelable, the back key does not close it; key presses reach
		// clickListenerKey, which decides what happens.
		searchingTaxiDialog.setOnKeyListener(clickListenerKey);
		return searchingTaxiDialog;
	}
}
