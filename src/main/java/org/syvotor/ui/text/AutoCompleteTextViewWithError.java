/*
 * AutoCompleteTextView that keeps its own error text and marks an error only with an icon in the
 * right compound-drawable slot. Its setError does not call the base setError.
 */
package org.syvotor.ui.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import org.syvotor.R;

public class AutoCompleteTextViewWithError extends AutoCompleteTextView {
	private int errorIconId = R.drawable.input_field_error;
	private CharSequence _error;

	public AutoCompleteTextViewWithError(Context context) {
		super(context);
	}

	public AutoCompleteTextViewWithError(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoCompleteTextViewWithError(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public CharSequence getError() {
		return _error;
	}

	@Override
	public void setError(CharSequence error) {
		// Any non-null value, even an empty string, counts as an error and shows the icon.
		_error = error;
		
		// The array order is left, top, right, bottom. The other three entries are passed back
		// unchanged so that only the right slot changes.
		Drawable[] drawables = getCompoundDrawables();
		// Clearing the error also removes any right drawable set by other code.
		if (error == null)
			setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
		else {
			Drawable icon = getContext().getResources().getDrawable(errorIconId);
			// setCompoundDrawables draws a drawable only after its bounds are set, so the icon is
			// sized to its intrinsic width and height.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
		}
	}
}
