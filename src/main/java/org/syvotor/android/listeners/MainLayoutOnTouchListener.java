package org.syvotor.android.listeners;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.syvotor.android.Functions;

/**
 * MainLayout onTouch listener for hide keyboard
 * 
 */

public class MainLayoutOnTouchListener implements View.OnTouchListener {

	/**
	 * Activity that contains the View with which the user works
	 */
	private Activity _activity;

	/**
	 * The View with which the user works
	 */
	private View _mainLayout;

	public MainLayoutOnTouchListener(Activity activity, View mainLayout) {
		_activity = activity;
		_mainLayout = mainLayout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isTouched = false;
		// Only touches on the main layout itself are handled. Touches on other views return false,
		// so their normal handling still runs.
		if (v == _mainLayout) {
			Functions.hideKeyboard(_activity);
			// getCurrentFocus returns null when no view holds focus.
			View focused = _activity.getCurrentFocus();
			if (focused != null) {
				focused.clearFocus();
			}
			isTouched = true;
		}
		return isTouched;
	}

}
