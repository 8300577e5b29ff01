/*
 * Base for the app's dialogs that makes UNKNOWN the default dialog mode of the shared library base
 * class.
 */
package org.syvotor.android.dialog;

import org.syvotor.constants.EnumConstants;

public class MainDialog extends com.prilevel.androidtools.dialog.MainDialog {

    @Override
    public EnumConstants.DIALOG_MODE getDefault() {
        return EnumConstants.DIALOG_MODE.UNKNOWN;
    }

}
