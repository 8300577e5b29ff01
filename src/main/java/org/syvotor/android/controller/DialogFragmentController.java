/*
 * Maps a DIALOG_MODE to a new MainDialog subclass. make builds that dialog and gives it the
 * params, and show then shows it. Every dialog shares FragmentController.DIALOG_TAG, so code
 * looking up the step's dialog by that tag finds whichever one was shown last. Error dialogs use a
 * separate tag.
 */
package org.syvotor.android.controller;

import androidx.fragment.app.FragmentManager;

import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.holder.DialogParamsHolder;

import org.syvotor.android.dialog.AddCouponDialog;
import org.syvotor.android.dialog.CustomAlertDialog;
import org.syvotor.android.dialog.DateTimePickerDialog;
import org.syvotor.android.dialog.MainDialog;
import org.syvotor.android.dialog.PolicyDialog;
import org.syvotor.android.dialog.RateUsDialog;
import org.syvotor.android.dialog.SearchingTaxiDialog;
import org.syvotor.android.dialog.SelectCancelReasonDialog;
import org.syvotor.android.dialog.SelectLanguageDialog;
import org.syvotor.android.dialog.SimpleConfirmDialog;
import org.syvotor.android.dialog.SimpleSelectDialog;
import org.syvotor.android.dialog.SimpleWarningDialog;
import org.syvotor.constants.EnumConstants;

/**
 * Builds the dialog of the params' mode, hands it the params and shows it under
 * FragmentController.DIALOG_TAG.
 */
public class DialogFragmentController {

    private final MainDialog dialog;
    private final FragmentManager fragmentManager;

    private DialogFragmentController(MainDialog dialog, FragmentManager fragmentManager) {
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    public static DialogFragmentController make(DialogParamsHolder params, FragmentManager fragmentManager) {
        // The params' mode is cast to DIALOG_MODE, so the params must have been given one of its
        // values.
        MainDialog dialog = getDialog((EnumConstants.DIALOG_MODE) params.getMode());
        // Params are set before the controller is returned, so the dialog has them by the time
        // show is called.
        dialog.setDialogParams(params);

        return new DialogFragmentController(dialog, fragmentManager);
    }

    public void show() {
        // Showing commits a fragment transaction, so it is called while the activity's state is
        // not yet saved.
        dialog.show(fragmentManager, FragmentController.DIALOG_TAG);
    }

    private static MainDialog getDialog(EnumConstants.DIALOG_MODE mode) {
        switch (mode) {
            case ADD_COUPON:
                return new AddCouponDialog();
            case CUSTOM_ALERT:
                return new CustomAlertDialog();
            case DATE_TIME_PICKER:
                return new DateTimePickerDialog();
            case POLICY:
                return new PolicyDialog();
            case RATE_US_DIALOG:
                return new RateUsDialog();
            case SEARCHING_TAXI:
                return new SearchingTaxiDialog();
            case SELECT_CANCEL_REASON:
                return new SelectCancelReasonDialog();
            case SELECT_LANGUAGE:
                return new SelectLanguageDialog();
            case SIMPLE_CONFIRM:
                return new SimpleConfirmDialog();
            case SIMPLE_SELECT:
                return new SimpleSelectDialog();
            case SIMPLE_WARNING:
                return new SimpleWarningDialog();
            default:
                // Reached for any mode without a case here; a new mode needs its own case.
                throw new IllegalArgumentException("No dialog for mode " + mode);
        }
    }
}
