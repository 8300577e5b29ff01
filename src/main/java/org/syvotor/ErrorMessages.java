/*
 * Turns an error code or a text into a titled message. A code is first mapped to a string resource
 * by getMessageResId. show then picks an ErrorDialog under its own tag when a live
 * FragmentActivity can still commit fragments, and a long toast otherwise.
 */
package org.syvotor;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.prilevel.androidtools.holder.DialogParamsHolder;

import org.syvotor.android.dialog.ErrorDialog;
import org.syvotor.android.helper.ToastHelper;
import org.syvotor.android.holder.ClientHolder;

/**
 * Shows a message in an ErrorDialog when the context is an activity that can show one, else as a
 * toast.
 */
public class ErrorMessages {

    /**
     * Not FragmentController.DIALOG_TAG, so an error never takes the place of the dialog shown
     * for the current step.
     */
    public static final String DIALOG_TAG = "error";

    /**
     * The app's code of a rejected or expired OAuth session.
     */
    public static final int OAUTH = 20;

    /**
     * The server's and the app's codes (ErrorCodes, OAUTH); any other code shows the generic
     * message of ErrorCodes.SERVER.
     */
    public static void showErrorMessage(Context context, int code) {
        // The title is always title_error. For example, code OAUTH (20) shows
        // error_session_expired, and an unknown code shows error_server.
        show(context, context.getString(R.string.title_error), context.getString(getMessageResId(code)));
    }

    public static void showErrorMessage(Context context, String message) {
        // A free text gets the notify title instead of the error title.
        show(context, context.getString(R.string.notify), message);
    }

    /**
     * Shows the message of the client's last result code.
     */
    public static void showErrorMessage(Context context, ClientHolder client) {
        showErrorMessage(context, client.getResult());
    }

    @StringRes
    private static int getMessageResId(int code) {
        // Cases use ErrorCodes constants plus this class's OAUTH; codes that match none fall to
        // the server message.
        switch (code) {
            case ErrorCodes.INITIALIZE:
                return R.string.error_initialize;
            case ErrorCodes.NO_CLIENT:
                return R.string.error_no_client;
            case ErrorCodes.USERNAME_REGISTERED:
                return R.string.error_username_registered;
            case ErrorCodes.BAD_USERNAME_PASSWORD:
                return R.string.error_bad_username_password;
            case ErrorCodes.BAD_USERNAME_BLOCKED:
                return R.string.error_username_blocked;
            case ErrorCodes.USERNAME_NOT_REGISTERED:
                return R.string.error_username_not_registered;
            case ErrorCodes.NEW_PASSWORD_TIME_LIMIT:
                return R.string.error_new_password_time_limit;
            case ErrorCodes.VERSION_TO_OLD:
                return R.string.error_version_too_old;
            case ErrorCodes.ORDER_NO_ACTION:
                return R.string.error_order_no_action;
            case OAUTH:
                return R.string.error_session_expired;
            default:
                return R.string.error_server;
        }
    }

    private static void show(Context context, String title, String message) {
        // A dialog is shown only when the context is a FragmentActivity that is not finishing and
        // whose state is not yet saved. Showing a DialogFragment after the state is saved throws
        // an IllegalStateException, and a finishing activity would lose the dialog anyway.
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()
                && !((FragmentActivity) context).getSupportFragmentManager().isStateSaved()) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            ErrorDialog dialog = new ErrorDialog();
            dialog.setDialogParams(new DialogParamsHolder().setTitle(title).setMessage(message));
            dialog.show(fragmentManager, DIALOG_TAG);
        } else {
            // Covers application or service contexts and activities that can no longer show a
            // dialog. Only the message text appears; the title is dropped.
            ToastHelper.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
