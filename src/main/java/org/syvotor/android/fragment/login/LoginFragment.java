/*
 * Base for the two login steps. It inflates the subclass's layout, loads the saved username from
 * the "loginPrefs" preferences, and wires the submit button and the keyboard Done action to
 * doAction(). The submit button starts disabled and is enabled only while the text field is
 * non-empty.
 */
package org.syvotor.android.fragment.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.syvotor.R;
import org.syvotor.android.fragment.MainFragment;

abstract class LoginFragment extends MainFragment
{
	/**
	 * Defaults to an empty string so subclasses can call isEmpty() on it safely.
	 */
	String username = "";
	SharedPreferences loginPreferences;
	EditText editText;

	/**
	 * Toggles the given button after every edit: empty text disables it, any character enables it.
	 */
	private static class TextWatcher implements android.text.TextWatcher
	{
		private View button;

		public TextWatcher(View button)
		{
			this.button = button;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			button.setEnabled(!TextUtils.isEmpty(s));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		main = inflater.inflate(getLayoutResId(), container, false);
		editText = main.findViewById(R.id.editText);
		loginPreferences = getControllerActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
		username = loginPreferences.getString("username", "");

		View button = main.findViewById(R.id.btnSubmit);
		// Stays disabled until the first text change; a subclass that sets text after this enables
		// it through the watcher.
		button.setEnabled(false);
		button.setOnClickListener(l -> doAction());

		editText.addTextChangedListener(new TextWatcher(button));
		// Returning doAction's result marks the Done event as handled only when the input passed
		// validation; otherwise the default editor handling goes ahead.
		editText.setOnEditorActionListener((tv, actionId, event) -> actionId == EditorInfo.IME_ACTION_DONE && doAction());
		return main;
	}

	/**
	 * Returns true when the input was accepted and the next step started.
	 */
	abstract boolean doAction();

	abstract int getLayoutResId();
}
