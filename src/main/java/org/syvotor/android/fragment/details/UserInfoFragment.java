/*
 * Shows the signed-in user's details and lets them delete their account. The view is first filled
 * from the client's cached user info, then refreshed from the server on each resume. Deletion asks
 * for confirmation in a dialog. Only the positive button sends the unregister request, and on
 * success the user is logged out and the stored login data is cleared.
 */
package org.syvotor.android.fragment.details;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.network.HttpHelper;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.fragment.MainFragment;
import org.syvotor.android.helper.DetailsHelper;
import org.syvotor.android.holder.UserInfoHolder;
import org.syvotor.constants.EnumConstants;
import org.syvotor.http.answer.UnregisterAnswer;
import org.syvotor.http.answer.UserinfoAnswer;
import org.syvotor.http.request.UnregisterRequest;
import org.syvotor.http.request.UserinfoRequest;

public class UserInfoFragment extends MainFragment
{
	@Override
	public EnumConstants.FRAGMENT get()
	{
		return EnumConstants.FRAGMENT.USERINFO;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		main = inflater.inflate(R.layout.fragment_userinfo, container, false);
		setTitle(R.string.label_userinfo);
		// Cached data fills the screen at once, so it isn't blank while the refresh request in
		// onResume runs.
		fillData(getClient().getUserInfo());
		main.findViewById(R.id.btnDelete).setOnClickListener(v -> DialogFragmentController.make(new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM).setTitle(getString(R.string.confirm)).setMessage(getString(R.string.msg_delete_user)).setPositiveResId(R.string.delete).setNegativeResId(R.string.cancel).setOnClickListener((dialog, which) -> {
			// Any button other than the positive one only closes the dialog.
			if (which == DialogInterface.BUTTON_POSITIVE)
				unregister(requireContext());
		}), getChildFragmentManager()).show());
		return main;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Context context = requireContext();
		// Runs on every resume, so coming back to this screen fetches the user info again.
		HttpHelper.getInstance().call(context, new UserinfoRequest(context), new UserinfoAnswer(context, this::fillData), getResources().getInteger(R.integer.animation_default));
	}

	private void fillData(UserInfoHolder data)
	{
		// A null answer is replaced by an empty holder so the helper always gets an object, and
		// the update is skipped once the fragment is no longer active.
		if (isActive())
			new DetailsHelper(requireContext(), main.findViewById(R.id.layoutInfo)).fillUserData(data == null ? new UserInfoHolder() : data);
	}

	private void unregister(Context context)
	{
		startProgress();
		// stopProgress is passed as the completion callback, and a successful result leads to
		// onUnregister.
		HttpHelper.getInstance().call(context, new UnregisterRequest(context), new UnregisterAnswer(context, result -> onUnregister(), this::stopProgress));
	}

	private void onUnregister()
	{
		ControllerActivity activity = getControllerActivity();
		// Logout runs before the stored login data is cleared, both against the same controller
		// activity.
		Functions.getInstance().logout(activity);
		Functions.getInstance().clearLoginData(activity, true, true);
	}
}
