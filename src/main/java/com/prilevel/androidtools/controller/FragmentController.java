/*
 * A stateless singleton that ties screens together by the id's name. getFragment looks fragments
 * up with that name as their tag, and changeFragment uses it as both the tag and the back-stack
 * entry name, so a fragment shown by changeFragment is found again by getFragment with isNew
 * false. Back is handled in two steps: isFragmentBackPressed lets the shown MainFragment act
 * first, and otherwise backFragment pops the stack. The dialog lookups take a FragmentManager, so
 * a fragment can pass its child manager.
 */
package com.prilevel.androidtools.controller;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.interfaces.FragmentEnum;

/**
 * Creates the screens' fragments from their FragmentEnum ids, shows them in the activity's
 * R.id.fragmentContainer (tag = the id's name), goes back through the back stack, and finds the
 * dialog shown under DIALOG_TAG. The activities must be FragmentActivities.
 */
public class FragmentController {

    /**
     * MainFragment.getDialog looks under this tag in its child fragment manager, so dialogs shown
     * from fragments must use this tag.
     */
    public static final String DIALOG_TAG = "dialog";

    private static final FragmentController instance = new FragmentController();

    public static FragmentController getInstance() {
        return instance;
    }

    public Fragment getFragment(Activity activity, Enum<?> id, boolean isNew, boolean isRetain) {
        return getFragment(activity, id, null, isNew, isRetain);
    }

    /**
     * @param id       a FragmentEnum constant; its fragment class is instantiated
     * @param args     arguments of a newly created fragment (may be null)
     * @param isNew    true: always a new instance; false: the fragment already in the activity's
     *                 fragment manager under this id's tag is reused when there is one
     * @param isRetain true: the new fragment keeps its instance across configuration changes
     *                 (setRetainInstance)
     */
    public Fragment getFragment(Activity activity, Enum<?> id, Bundle args, boolean isNew, boolean isRetain) {
        FragmentManager fragmentManager = getFragmentManager(activity);
        // With isNew false, a fragment already added under this tag, or one still kept on the back
        // stack, is returned as it is.
        Fragment fragment = isNew ? null : fragmentManager.findFragmentByTag(id.name());
        if (fragment == null) {
            // The cast throws ClassCastException for an id that is not a FragmentEnum, and the
            // factory needs the class to have a public no-argument constructor.
            fragment = fragmentManager.getFragmentFactory().instantiate(activity.getClassLoader(),
                    ((FragmentEnum) id).getFragmentClass().getName());
            // Arguments and retain are applied only to a new fragment; a reused one keeps what it
            // was created with.
            if (args != null) {
                fragment.setArguments(args);
            }
            if (isRetain) {
                fragment.setRetainInstance(true);
            }
        }
        return fragment;
    }

    public void changeFragment(Activity activity, Fragment fragment, Enum<?> id, boolean addToBackStack) {
        changeFragment(activity, fragment, id, addToBackStack, false);
    }

    /**
     * Replaces the content of R.id.fragmentContainer with the fragment, tagged with the id's name.
     * The transaction is committed, so it runs on the main looper (at the latest in the activity's
     * onStart when called from onCreate).
     *
     * @param addToBackStack true: back (backFragment) returns to the previous fragment
     * @param allowStateLoss true: commits even after the activity saved its state
     */
    public void changeFragment(Activity activity, Fragment fragment, Enum<?> id, boolean addToBackStack, boolean allowStateLoss) {
        FragmentTransaction transaction = getFragmentManager(activity).beginTransaction()
                .replace(R.id.fragmentContainer, fragment, id.name());
        if (addToBackStack) {
            transaction.addToBackStack(id.name());
        }
        if (allowStateLoss) {
            // Without allowStateLoss, commit throws IllegalStateException once the activity has
            // saved its state.
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * @param all true: pops the whole back stack (used before showing a screen's first fragment);
     *            false: pops one entry
     * @return true when something was popped
     */
    public boolean backFragment(Activity activity, boolean all) {
        FragmentManager fragmentManager = getFragmentManager(activity);
        if (all) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and the Immediate form
            // finishes before it returns, so a changeFragment that follows starts from an empty
            // stack.
            return fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        return fragmentManager.popBackStackImmediate();
    }

    /**
     * Asks the fragment shown in R.id.fragmentContainer to handle back.
     *
     * @return true when that fragment is a MainFragment whose onBackPressed() handled it
     */
    public boolean isFragmentBackPressed(Activity activity) {
        Fragment fragment = getFragmentManager(activity).findFragmentById(R.id.fragmentContainer);
        // instanceof is also false for an empty container, so that case returns false.
        return fragment instanceof MainFragment && ((MainFragment) fragment).onBackPressed();
    }

    /**
     * @return the dialog fragment shown under DIALOG_TAG, or null
     */
    public DialogFragment getDialog(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(DIALOG_TAG);
        return fragment instanceof DialogFragment ? (DialogFragment) fragment : null;
    }

    /**
     * Dismisses the dialog shown under DIALOG_TAG, if any. Its callers run on network and socket
     * answers, which may come after the host saved its state, so state loss is allowed.
     */
    public void dismissDialog(FragmentManager fragmentManager) {
        DialogFragment dialog = getDialog(fragmentManager);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private FragmentManager getFragmentManager(Activity activity) {
        // Throws ClassCastException when the activity is not a FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }
}
