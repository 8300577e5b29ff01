/*
 * Shows a dialog for choosing why an order is cancelled, and reports the choice through two
 * callbacks. Cancel reasons are read from the local database once, in the constructor. Each time
 * the dialog is shown, their titles are rebuilt into a list, with "NoDriver" left out whenever
 * checkNoDriverReason holds. Tapping an item stores that reason's id in the order. The positive
 * button closes the dialog and calls onPositiveClick only when an id above -1 is set. Any other
 * button closes it, resets the id to -1 and calls onNegativeClick only for a new order.
 */
package org.syvotor.android.helper;

import android.content.DialogInterface;
import android.widget.Toast;

import com.prilevel.androidtools.holder.DialogParamsHolder;

import java.util.ArrayList;
import java.util.List;

import org.syvotor.R;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.holder.CancelReasonHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.constants.EnumConstants;
import org.syvotor.db.MainDBAdapter;

public class CancelDialogHelper {
    /**
     * Holds the titles exactly as shown, so the index of a tapped item maps into this list.
     * formatCancelReasonItems rebuilds it on every show.
     */
    private List<String> cancelReasonDialogItems;

    public interface OnPositiveClick {
        void onClick();
    }

    public interface OnNegativeClick {
        void onClick();
    }

    private final ControllerActivity activity;
    private final OrderHolder order;
    private final OnPositiveClick onPositiveClick;
    private final OnNegativeClick onNegativeClick;
    private CancelReasonHolder[] cancelReason;

    public CancelDialogHelper(ControllerActivity activity, OrderHolder order, OnPositiveClick onPositiveClick, OnNegativeClick onNegativeClick) {
        this.activity = activity;
        this.order = order;
        this.onPositiveClick = onPositiveClick;
        this.onNegativeClick = onNegativeClick;
        cancelReason = MainDBAdapter.getInstance(activity).getCancelReason();
    }

    public void showOrderCancelDialog() {
        // For an order with a null id, no dialog is shown.
        if (order.getId() != null) {
            DialogFragmentController.make(new DialogParamsHolder()
                            .setMode(EnumConstants.DIALOG_MODE.SELECT_CANCEL_REASON)
                            .setTitle(activity.getString(R.string.title_select_cancel_reason))
                            .setItems(formatCancelReasonItems())
                            .setItemOnClickListener((dialog, which) -> order.getCancelReason().setId(getCancelReasonId(cancelReasonDialogItems.get(which))))
                            .setOnClickListener((dialog, which) -> {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    positiveClick(dialog);
                                } else {
                                    negativeClick(dialog);
                                }
                            }),
                    activity.getSupportFragmentManager()).show();
        }
    }

    private void positiveClick(DialogInterface dialog) {
        // An id of -1 means no reason is chosen. In that case a toast asks for one and the dialog
        // stays open.
        if (order.getCancelReason().getId() > -1) {
            dialog.dismiss();
            onPositiveClick.onClick();
        } else {
            ToastHelper.makeText(activity, activity.getString(R.string.msg_must_select_cancel_reason), Toast.LENGTH_SHORT).show();
        }
    }

    private void negativeClick(DialogInterface dialog) {
        dialog.dismiss();
        order.getCancelReason().setId(-1);
        if (order.getStatus().isOrderNew()) {
            onNegativeClick.onClick();
        }
    }

    private String[] formatCancelReasonItems() {
        cancelReasonDialogItems = new ArrayList<>();
        for (CancelReasonHolder reason : cancelReason) {
            // Only the reason of type "NoDriver" is ever filtered out. For example, for a new
            // order checkNoDriverReason is true, so that reason is skipped while all others are
            // listed.
            if (!reason.getType().equals("NoDriver") || !checkNoDriverReason()) {
                cancelReasonDialogItems.add(reason.getTitle());
            }
        }
        return cancelReasonDialogItems.toArray(new String[0]);
    }

    private boolean checkNoDriverReason() {
        // && binds tighter than ||, so a new order or Encourage1 status alone is enough. An order
        // in progress counts only if a driver is set and that driver's target arrival time is
        // still in the future.
        return order.getStatus().isOrderNew() || order.getStatus().isEncourage1() ||
                order.getStatus().isOrderInProgress() && order.getDriver() != null &&
                        order.getDriver().getTargetArriveTime() > System.currentTimeMillis();
    }

    private int getCancelReasonId(String title) {
        for (CancelReasonHolder reason : cancelReason) {
            if (reason.getTitle().equals(title)) {
                return reason.getId();
            }
        }
        // -1 is returned when no reason has this title. positiveClick then treats that as nothing
        // chosen.
        return -1;
    }
}
