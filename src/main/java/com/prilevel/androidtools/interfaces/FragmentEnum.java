/*
 * FragmentController casts each id to this interface and instantiates the returned class by name
 * through the fragment manager's factory.
 */
package com.prilevel.androidtools.interfaces;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the app's fragment enum: each constant names the fragment class that
 * FragmentController creates for it.
 */
public interface FragmentEnum {

    Class<? extends Fragment> getFragmentClass();
}
