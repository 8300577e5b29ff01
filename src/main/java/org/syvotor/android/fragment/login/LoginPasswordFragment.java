/*
 * Second login step: asks the server to send a code for the saved username, then logs in with that
 * code through OAuth. On view creation it starts the SMS Retriever, and the register request is
 * sent once that task completes. While the fragment is started, a receiver waits for the retrieved
 * SMS, fills the field and logs in on its own; the user can also type the code and submit it. A
 * successful login marks the user as logged in, opens OrderActivity and finishes the controller
 * activity.
 */
package org.syvotor.android.fragment.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.gson.JsonObject;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.controller.OAuthController;
import org.syvotor.android.receiver.SmsPasswordReceiver;
import org.syvotor.constants.EnumConstants;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.request.RegisterRequest;

public class LoginPasswordFragment extends LoginFragment
{
	private BroadcastReceiver broadcastReceiver;
	private SmsRetrieverClient smsRetrieverClient;
	/**
	 * Guards the broadcastReceiver field so that a check and its register or unregister happen as
	 * one step.
	 */
	private final Object lock = new Object[0];

	@Override
	public EnumConstants.FRAGMENT get()
	{
		return EnumConstants.FRAGMENT.LOGIN_PASSWORD;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		main = super.onCreateView(inflater, container, savedInstanceState);
		getControllerActivity().getDrawerIndicatorHelper().show();
		smsRetrieverClient = SmsRetriever.getClient(requireActivity());
		doRegister();
		return main;
	}

	@Override
	boolean doAction()
	{
		// Validation happens in checkPassword on the field itself; on false, no login is
		// attempted.
		if (Functions.getInstance().checkPassword(getActivity(), editText))
		{
			doLogin();
			return true;
		}
		return false;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		registerReceiver();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unregisterReceiver();
	}

	private void doLogin()
	{
		FragmentActivity activity = requireActivity();
		KeyboardHelper.hideKeyboard(activity);
		startProgress();
		// username was read from the login preferences in the base onCreateView, where the
		// username step saved it.
		OAuthController.getInstance().requestAccessToken(activity, username, editText.getText().toString(), new OAuthAnswer(activity));
	}

	private void doRegister()
	{
		// Progress is stopped by RegisterAnswer, on both success and error.
		startProgress();
		// The complete-listener fires whether or not the retriever started, so the code is
		// requested even when it can't be read automatically, or after the rider left this step.
		Context context = requireContext();
		smsRetrieverClient.startSmsRetriever().addOnCompleteListener(task -> {
			HttpHelper.getInstance().call(context, new RegisterRequest(context, username), new RegisterAnswer(context));
		});
	}

	private void registerReceiver()
	{
		synchronized (lock) {
			// The null check keeps a second onStart without an onStop from registering the
			// receiver twice.
			if (broadcastReceiver == null)
			{
				broadcastReceiver = new SmsPasswordReceiver(pass -> {
					// An SMS can arrive after the view is gone, so the field is filled and login
					// started only while the fragment is active.
					if (isActive())
					{
						editText.setText(pass);
						editText.setSelection(pass.length());
						doLogin();
					}
				});
				// On TIRAMISU and later, the overload with an export flag is used:
				// RECEIVER_EXPORTED lets the broadcast from Play services reach it, and
				// SEND_PERMISSION limits who may send it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
					requireActivity().registerReceiver(broadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
				else
					requireActivity().registerReceiver(broadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null);
			}
		}
	}

	private void unregisterReceiver()
	{
		synchronized (lock) {
			if (broadcastReceiver != null)
			{
				requireActivity().unregisterReceiver(broadcastReceiver);
				// Reset so the next onStart registers a fresh receiver.
				broadcastReceiver = null;
			}
		}
	}

	@Override
	int getLayoutResId()
	{
		return R.layout.fragment_login_password;
	}

	private class OAuthAnswer extends org.syvotor.http.oauth.OAuthAnswer
	{
		public OAuthAnswer(Context context)
		{
			super(context);
		}

		@Override
		public void onSuccess(OAuthResponse response)
		{
			// The base OAuth success handling runs first, before the login flag is stored and the
			// screen changes.
			super.onSuccess(response);
			SharedPreferences.Editor editor = LoginPasswordFragment.this.loginPreferences.edit();
			editor.putBoolean("loggedIn", true);
			editor.apply();
			Intent intent = new Intent(getContext(), OrderActivity.class);
			LoginPasswordFragment.this.startActivity(intent);
			// Finishing the controller activity keeps the login screens off the back stack once
			// OrderActivity is shown.
			LoginPasswordFragment.this.getControllerActivity().finish();
		}

		@Override
		public void onError(Throwable e)
		{
			// Progress is stopped before the base error handling runs.
			LoginPasswordFragment.this.stopProgress();
			super.onError(e);
		}
	}

	private class RegisterAnswer extends org.syvotor.http.answer.RegisterAnswer
	{
		public RegisterAnswer(Context context)
		{
			super(context);
		}

		@Override
		public void onSuccess(BasicAnswerHolder<JsonObject> data)
		{
			super.onSuccess(data);
			LoginPasswordFragment.this.stopProgress();
		}

		@Override
		public void onError(Throwable e)
		{
			LoginPasswordFragment.this.stopProgress();
			super.onError(e);
		}
	}
}
