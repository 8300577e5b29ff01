/*
 * EditText that stores its own error text and shows an error as an icon in the right
 * compound-drawable slot, without calling the base setError.
 */
package org.syvotor.ui.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import org.syvotor.R;

public class EditTextWithError extends EditText {
	private int errorIconId = R.drawable.input_field_error;
	private CharSequence _error;
	
	public EditTextWithError(Context context) {
		super(context);
	}

	public EditTextWithError(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextWithError(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public CharSequence getError() {
		return _error;
	}

	@Override
	public void setError(CharSequence error) {
		// Only null clears the error. An empty string still shows the icon.
		_error = error;
		
		// Entries 0, 1 and 3 (left, top, bottom) are reused so that only the right drawable is
		// replaced.
		Drawable[] drawables = getCompoundDrawables();
		if (error == null)
			setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
		else {
			// The icon is loaded again on each non-null call.
			Drawable icon = getContext().getResources().getDrawable(errorIconId);
			// Bounds must be set before setCompoundDrawables, or the icon is not drawn.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
		}
	}
}
