/*
 * Holds static app-wide constants. The language and locale arrays are shared references to the
 * Constants arrays, and the policy URL is built once, when the class initialises.
 */
package org.syvotor.constants;

import org.syvotor.Constants;
import org.syvotor.android.Functions;

public class MainConstants {

    /**
     * Parallel to SUPPORTED_LOCALES by index; both are the arrays of org.syvotor.Constants.
     */
    public static final String[] SUPPORTED_LANGUAGES = Constants.SUPPORTED_LANGUAGES;
    /**
     * This is the same array object, not a copy: writing an element here also changes
     * Constants.SUPPORTED_LOCALES.
     */
    public static final String[] SUPPORTED_LOCALES = Constants.SUPPORTED_LOCALES;

    /**
     * Served by the REST server, so it follows the server address setting. Functions.setInstance()
     * must have run (MainApplication does it) before this class is first used.
     */
    public static final String POLICY_URL = Functions.getInstance().getUrl("/public/privacy-policy/client");
}
