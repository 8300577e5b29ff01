package org.syvotor.android.listeners;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.syvotor.android.Functions;

/**
 * EditText username onFocusChange listener for check
 * 
 */

public class UsernameFocusChangeListener implements
		View.OnFocusChangeListener {

	/**
	 * Current context
	 */
	private Context _context;

	/**
	 * The EditText name whose content is checked
	 */
	private EditText _editUsername;

	/**
	 * Necessary to prevent infinite output Toast
	 */
	private boolean _showMsg = true;

	/**
	 * Constructor for field initialization
	 * 
	 * @param context - Current context
	 * @param editUsername - The EditText name whose content checked
	 */
	public UsernameFocusChangeListener(Context context,
			EditText editUsername) {
		_context = context;
		_editUsername = editUsername;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The check runs only when the field loses focus.
		if (!hasFocus) {
			if (!Functions.checkUsername(_context, _editUsername)) {
				// The toast shows once for a run of failed checks. It does not show again until a
				// valid name resets the flag.
				if (_showMsg) {
					_showMsg = false;
					Toast.makeText(_context, _editUsername.getError(),
							Toast.LENGTH_LONG).show();
				}
			} else {
				_showMsg = true;
				// Clears the error left on the field by an earlier invalid value.
				_editUsername.setError(null);
			}
		}
	}

}
