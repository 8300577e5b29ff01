/*
 * Every helper reaches the host through getActivity and checks it for null, so calls that arrive
 * after the fragment is detached do nothing instead of crashing. Progress and title calls are
 * passed on to the host ControllerActivity. isActive combines the fragment's own attachment with
 * the activity's started flag, and getDialog looks in the child fragment manager under
 * FragmentController's dialog tag.
 */
package com.prilevel.androidtools.fragment;

import android.app.Activity;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.prilevel.androidtools.activity.ControllerActivity;
import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.dialog.MainDialog;

/**
 * Base fragment of a ControllerActivity screen, named by a FragmentEnum id.
 */
public abstract class MainFragment extends Fragment {

    /**
     * The fragment's view, set by the subclass in onCreateView.
     */
    protected View main;
    /**
     * The same singleton that the activity holds.
     */
    protected final FragmentController fragmentController = FragmentController.getInstance();

    /**
     * Only stored here; nothing in this class acts on it.
     */
    private boolean locked;

    /**
     * @return the FragmentEnum constant this fragment is created for
     */
    public abstract Enum<?> get();

    /**
     * @return the host activity, or null while detached
     */
    public ControllerActivity<?> getControllerActivity() {
        // The cast throws ClassCastException when the host is not a ControllerActivity.
        return (ControllerActivity<?>) getActivity();
    }

    /**
     * Called on Back (FragmentController.isFragmentBackPressed).
     *
     * @return true when the fragment handled Back itself
     */
    public boolean onBackPressed() {
        return false;
    }

    public void setTitle(@StringRes int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(resId);
        }
    }

    public void startProgress() {
        ControllerActivity<?> activity = getControllerActivity();
        if (activity != null) {
            activity.startProgress();
        }
    }

    public void stopProgress() {
        ControllerActivity<?> activity = getControllerActivity();
        if (activity != null) {
            activity.stopProgress();
        }
    }

    /**
     * @return true while the fragment is added and its activity is active (started); answers that
     * arrive later must not touch the views
     */
    public boolean isActive() {
        // isAdded is checked first, so a fragment removed from a still-running activity also
        // counts as inactive.
        ControllerActivity<?> activity = isAdded() ? getControllerActivity() : null;
        return activity != null && activity.isActive();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * @return the MainDialog shown in the child fragment manager under
     * FragmentController.DIALOG_TAG, or null
     */
    public MainDialog getDialog() {
        // getChildFragmentManager throws IllegalStateException when the fragment is not attached,
        // hence this guard.
        if (!isAdded()) {
            return null;
        }
        Fragment dialog = fragmentController.getDialog(getChildFragmentManager());
        return dialog instanceof MainDialog ? (MainDialog) dialog : null;
    }
}
