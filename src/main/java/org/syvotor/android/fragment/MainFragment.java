/*
 * Extends the toolkit's base fragment for this app. It hides the soft keyboard whenever the
 * fragment stops, narrows the host activity to ControllerActivity, and gives access to that
 * activity's private preferences and to the shared client from StaticVariables.
 */
package org.syvotor.android.fragment;

import com.prilevel.androidtools.helper.KeyboardHelper;

import org.syvotor.android.StaticVariables;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.controller.PrivatePreferencesController;
import org.syvotor.android.holder.ClientHolder;

public abstract class MainFragment extends com.prilevel.androidtools.fragment.MainFragment {

    @Override
    public void onStop() {
        super.onStop();

        KeyboardHelper.hideKeyboard(getActivity());
    }

    @Override
    public ControllerActivity getControllerActivity() {
        // The cast throws ClassCastException if the host activity is not a ControllerActivity.
        return (ControllerActivity) super.getControllerActivity();
    }

    public PrivatePreferencesController getPreferences() {

        return getControllerActivity().getPreferences();
    }

    public ClientHolder getClient() {

        return StaticVariables.getClient();
    }
}
