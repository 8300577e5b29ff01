/*
 * First login step: the user enters a phone number, which after validation is saved to the client
 * and to the login preferences before the password step opens. The field is prefilled with the
 * last saved username, or else a country prefix, with the cursor placed at its end.
 */
package org.syvotor.android.fragment.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.holder.DialogParamsHolder;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.constants.EnumConstants;

public class LoginUsernameFragment extends LoginFragment
{
	@Override
	public EnumConstants.FRAGMENT get()
	{
		return EnumConstants.FRAGMENT.LOGIN_USERNAME;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		main = super.onCreateView(inflater, container, savedInstanceState);
		getControllerActivity().getDrawerIndicatorHelper().hide();
		// Setting non-empty text fires the base class watcher, so the submit button is enabled
		// from the start.
		editText.setText(!username.isEmpty() ? username : "+370");
		editText.setSelection(editText.getText().length());
		main.findViewById(R.id.textPolicy).setOnClickListener(v -> DialogFragmentController.make(new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.POLICY), getChildFragmentManager()).show());
		return main;
	}

	@Override
	boolean doAction()
	{
		// checkUsername validates the field; on false, nothing is saved and the step does not
		// change.
		if (Functions.getInstance().checkUsername(getActivity(), editText))
		{
			doLogin();
			return true;
		}
		return false;
	}

	private void doLogin()
	{
		KeyboardHelper.hideKeyboard(getActivity());
		// The validated text becomes both the field username and the client's phone.
		username = editText.getText().toString();
		getClient().setPhone(username);
		SharedPreferences.Editor editor = loginPreferences.edit();
		editor.putString("username", username);
		// commit writes synchronously, so the password fragment's onCreateView reads the new
		// username from these preferences.
		editor.commit();
		changeFragment();
	}

	private void changeFragment()
	{
		// Switches to the password step, which starts the SMS Retriever and the register request
		// for this username.
		fragmentController.changeFragment(getControllerActivity(), fragmentController.getFragment(getControllerActivity(), EnumConstants.FRAGMENT.LOGIN_PASSWORD, true, false), EnumConstants.FRAGMENT.LOGIN_PASSWORD, true);
	}

	@Override
	int getLayoutResId()
	{
		return R.layout.fragment_login_username;
	}
}
