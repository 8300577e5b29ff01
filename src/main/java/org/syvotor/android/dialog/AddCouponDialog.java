/*
 * Shows a dialog where the user types a coupon code and sends it to the server. onCreateDialog
 * builds the title, an input view and two buttons, and onStart then replaces the positive button's
 * click handling with addCoupon. An empty code only shows a toast and keeps the dialog open. A
 * non-empty code starts the add request and closes the dialog, and a success toast is shown from
 * the answer callback.
 */
package org.syvotor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevel.androidtools.network.HttpHelper;

import org.syvotor.R;
import org.syvotor.android.helper.ToastHelper;
import org.syvotor.http.answer.socketproxy.CouponAddAnswer;
import org.syvotor.http.request.coupons.CouponsAddRequest;

public class AddCouponDialog extends MainDialog {
    /**
     * Set by createView while the dialog is built, and read by addCoupon when the positive button
     * is pressed.
     */
    private EditText editText;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();

        if (getDialogParams() != null) {
            builder.setTitle(R.string.title_add_coupon);
            builder.setView(createView());
            // The null listener is replaced in onStart, so a click on this button does not close
            // the dialog by itself and an empty code can be rejected while the dialog stays open.
            builder.setPositiveButton(R.string.add, null);
            builder.setNegativeButton(R.string.close, null);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null && getDialogParams() != null) {
            // Buttons exist only once the dialog has been shown, which is why this is wired in
            // onStart and not in onCreateDialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> addCoupon());
        } else {
            // Without params the dialog was built with no buttons, so it is closed instead.
            dismiss();
        }
    }

    private View createView() {
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View view = inflater.inflate(R.layout.dialog_add_coupon, null);
        editText = view.findViewById(R.id.editText);

        return view;
    }

    private void addCoupon() {
        String code = editText.getText().toString();

        // isEmpty rejects only a zero-length string, so a code made only of spaces is still sent.
        if (TextUtils.isEmpty(code)) {
            ToastHelper.makeText(requireContext(), R.string.error_empty_coupon, Toast.LENGTH_SHORT).show();
            return;
        }

        addCoupon(code);
        dismiss();
    }

    // ------------------------------ REQUESTS -------------------------------------

    private void addCoupon(String code) {
        // The context is read before the dismiss in addCoupon(), and the success toast uses this
        // local value.
        Context context = requireContext();

        HttpHelper.getInstance().call(context, new CouponsAddRequest(context, code),
                new CouponAddAnswer(context, result -> ToastHelper.makeText(
                        context, R.string.msg_coupon_added, Toast.LENGTH_SHORT).show()));
    }
}
