/*
 * Shows a non-cancelable dialog titled with the app name and version, whose message is the updates
 * text followed by the licence terms. It passes the user's OK or Cancel choice to the listeners
 * given at construction.
 */
package org.syvotor.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import org.syvotor.R;
import org.syvotor.android.Functions;

public class EulaDialog {
	
	private Context _context;
	
	private DialogInterface.OnClickListener _positive;
	
	private DialogInterface.OnClickListener _negative;

	public EulaDialog(Context context, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		_context = context;
		_positive = positive;
		_negative = negative;
	}
	
	public void show() {

		// Version
		String title = _context.getString(R.string.app_name) + " v" + Functions.getPacklageInfo(_context).versionName;
		// A blank line separates the updates text from the licence text.
		String message = _context.getString(R.string.updates) + "\n\n" + _context.getString(R.string.eula);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(_context, R.style.DialogStyle))
					.setTitle(title)
		    .setMessage(message)
		    .setCancelable(false)
		    .setPositiveButton(android.R.string.ok, _positive)
		    .setNegativeButton(android.R.string.cancel, _negative);
		builder.create().show();
	}
}
