/*
 * Drives one order on a screen through its dialogs and server calls. create, repeat and cancel
 * start the activity's progress, send their request through HttpHelper, and report back through
 * the OnCreated, OnStatusChanged and OnClose callbacks supplied by the owner. The order holder is
 * changed in place: repeat clears its id, status, cancel reason and driver, and onCreate writes
 * the new id and status. Most dialogs go on the given fragment manager, and showOrderNewDialog
 * checks both that manager and the activity's before showing a new one. Instances come only from
 * build, which returns null for a null order.
 */
package org.syvotor.android.helper;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.network.HttpHelper;

import org.syvotor.Configs;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.holder.CancelReasonHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.constants.EnumConstants;
import org.syvotor.http.answer.socketproxy.order.OrderCancelAnswer;
import org.syvotor.http.answer.socketproxy.order.OrderCreateAnswer;
import org.syvotor.http.answer.socketproxy.order.OrderRepeatAnswer;
import org.syvotor.http.request.order.OrderCancelRequest;
import org.syvotor.http.request.order.OrderCreateRequest;
import org.syvotor.http.request.order.OrderRepeatRequest;
import org.syvotor.protocol.ConstantsProtocol;

public class OrderStatusHelper {

    /**
     * Used to look up and dismiss the dialog currently shown on a fragment manager.
     */
    private final FragmentController fragmentController = FragmentController.getInstance();
    private final ControllerActivity activity;
    private final FragmentManager fragmentManager;
    private final OrderHolder order;
    private final OnCreated onCreated;
    private final OnStatusChanged onStatusChanged;
    private final OnClose onClose;
    private final CancelDialogHelper cancelDialogHelper;

    private OrderStatusHelper(ControllerActivity activity, FragmentManager fragmentManager, OrderHolder order,
                              OnCreated onCreated, OnStatusChanged onStatusChanged, OnClose onClose) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.order = order;
        this.onCreated = onCreated;
        this.onStatusChanged = onStatusChanged;
        this.onClose = onClose;

        // Confirming in CancelDialogHelper calls cancel. The other callback resets the reason id
        // to -1 and, if the order is still new, shows the searching dialog again so the user
        // returns to the waiting view.
        cancelDialogHelper = new CancelDialogHelper(activity, order, this::cancel, () -> {
            this.order.getCancelReason().setId(-1);
            if(this.order.getStatus().isOrderNew()){
                showSearchTaxiDialog();
            }
        });
    }



    public OrderHolder getOrder() {
        return order;
    }

    public String getId(){
        return order.getId();
    }



    /**
     * On success the answer passes the new id and status to onCreate and then logs the creation.
     * The answer also receives stopProgress and closeActivity as its further callbacks. The final
     * argument, 1000, is passed through to HttpHelper.call as given.
     */
    public void create() {
        activity.startProgress();
        HttpHelper.getInstance().call(activity,
                new OrderCreateRequest(activity, getOrder()),
                new OrderCreateAnswer(activity, result -> {
                    onCreate(result.getData().getOrderId(),
                            result.getData().getOrderStatus());
                    Functions.getInstance().logOrderCreated(activity);
                }, activity::stopProgress, this::closeActivity), 1000);
    }

    /**
     * The old id is saved before setId(null), because the repeat request must name the previous
     * order. The local order is reset to a new, driverless state before the request is sent, and
     * the result goes through the same onCreate path as create.
     */
    public void repeat() {
        activity.startProgress();
        String id = order.getId();
        order.setId(null);
        order.getStatus().set(ConstantsProtocol.ORDER_STATUS.ORDER_NEW);
        order.setCancelReason(new CancelReasonHolder());
        order.setDriver(null);

        HttpHelper.getInstance().call(activity,
                new OrderRepeatRequest(activity, id),
                new OrderRepeatAnswer(activity, result -> {
                    onCreate(result.getData().getOrderId(),
                            result.getData().getOrderStatus());
                }, activity::stopProgress, this::closeActivity));
    }

    /**
     * On success it only reports ORDER_CANCELED to the owner; the order holder's status is not
     * changed here.
     */
    public void cancel() {
        activity.startProgress();
        HttpHelper.getInstance().call(activity,
                new OrderCancelRequest(activity, order),
                new OrderCancelAnswer(activity, result -> {
                    onStatusChanged.statusChanged(ConstantsProtocol.ORDER_STATUS.ORDER_CANCELED);
                }, activity::stopProgress));
    }


    /**
     * Any button on the searching dialog leads to the cancel flow; the which value is ignored.
     */
    public void showSearchTaxiDialog() {
        DialogFragmentController.make(new DialogParamsHolder()
                .setMode(EnumConstants.DIALOG_MODE.SEARCHING_TAXI)
                .setTitle(getString(R.string.title_please_wait))
                .setMessage(getOrderSearchingText())
                .setOnClickListener((dialog, which) -> {
                    showOrderCancelDialog();
                }), fragmentManager).show();
    }

    /**
     * Avoids stacking dialogs. Nothing is shown if this manager already holds the searching or
     * reason dialog, or if the activity's manager holds the reason dialog. Example: when a NEW
     * status arrives while the user is picking a reason, the list stays up.
     */
    public void showOrderNewDialog() {

        MainDialog dialog = (MainDialog) fragmentController.getDialog(fragmentManager);
        if (dialog != null) {
            if (dialog.getMode() == EnumConstants.DIALOG_MODE.SEARCHING_TAXI || dialog.getMode() == EnumConstants.DIALOG_MODE.SELECT_CANCEL_REASON) {
                return;
            }
        }
        // CancelDialogHelper shows the reason list on the activity.
        dialog = (MainDialog) fragmentController.getDialog(activity.getSupportFragmentManager());
        if (dialog != null && dialog.getMode() == EnumConstants.DIALOG_MODE.SELECT_CANCEL_REASON) {
            return;
        }
        showSearchTaxiDialog();
    }

    /**
     * The positive button repeats the order; any other button hands control to onClose.
     */
    public void showOrderRepeatDialog() {
        DialogFragmentController.make(new DialogParamsHolder()
                .setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
                .setTitle(getString(R.string.title_no_free_driver))
                .setMessage(getString(R.string.msg_order_repeat))
                .setPositiveResId(R.string.resume)
                .setNegativeResId(R.string.no)
                .setOnClickListener((dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        repeat();
                    } else {
                        onClose.close();
                    }
                }), fragmentManager).show();
    }

    /**
     * Any click closes through onClose.
     */
    public void showNoFreeDriverDialog() {
        DialogFragmentController.make(new DialogParamsHolder()
                .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                .setTitle(getString(R.string.title_no_free_driver))
                .setMessage(getString(R.string.msg_order_no_driver))
                .setOnClickListener((dialog, which) -> onClose.close()), fragmentManager).show();
    }

    /**
     * Cancelling needs a server id, so before create returns, or after repeat has cleared the id,
     * this does nothing.
     */
    public void showOrderCancelDialog() {
        if (order.getId() != null) {
            cancelDialogHelper.showOrderCancelDialog();
        }
    }




    /**
     * Treated as prior only if flagged and the arrival time is at least the take time away.
     * Example: now 1000, take time 600, arrival 1600 gives true; arrival 1500 gives false, so the
     * order goes down the normal search path.
     */
    public boolean isPriorOrder() {
        return order.isPrior()
                && System.currentTimeMillis() + Configs.getInstance().getOrderPriorTakeTime() <= order.getArrivalTime();
    }

    /**
     * Ordinary orders show the auto-cancel time formatted into the message; prior orders use a
     * fixed text.
     */
    public String getOrderSearchingText() {
        if (order.isPrior()) {
            return getString(R.string.msg_searching_driver_prior);
        } else {
            return getString(R.string.msg_searching_driver, Configs.getInstance().getOrderAutoCancelTime());
        }
    }


    /**
     * Progress is stopped and the id and status are stored before the activity check, so a late
     * answer still records them. For a prior order the current dialog is replaced by a notice
     * whose click closes the screen. Otherwise the owner gets ORDER_NEW and then created, in that
     * order.
     */
    private void onCreate(String orderId, long orderStatus) {
        activity.stopProgress();
        order.setId(orderId);
        order.getStatus().set(orderStatus);
        // An answer after the screen stopped only keeps the id: onStart shows the status again.
        if (!activity.isActive()) {
            return;
        }
        if (isPriorOrder()) {
            fragmentController.dismissDialog(fragmentManager);
            DialogFragmentController.make(new DialogParamsHolder()
                    .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                    .setTitle(getString(R.string.notify))
                    .setMessage(getString(R.string.msg_order_in_progress))
                    .setOnClickListener((dialog, which) -> onClose.close()), fragmentManager).show();
        } else {
            onStatusChanged.statusChanged(ConstantsProtocol.ORDER_STATUS.ORDER_NEW);
            onCreated.created();
        }
    }

    private String getString(int resId) {
        return activity.getString(resId);
    }

    private String getString(int resId, Object... args) {
        return activity.getString(resId, args);
    }

    /**
     * Finishes only while the activity is active, so a late failure does not finish a screen that
     * has already stopped.
     */
    private void closeActivity() {
        if (activity.isActive()) {
            activity.finish();
        }
    }


    /**
     * Returns null for a null order, so callers must check the result before use.
     */
    public static OrderStatusHelper build(ControllerActivity activity, FragmentManager manager,
                                          OrderHolder order, OnCreated onCreated, OnStatusChanged onStatusChanged, OnClose onClose) {
        if (order != null) {
            return new OrderStatusHelper(activity, manager, order, onCreated, onStatusChanged, onClose);
        }
        return null;
    }


    /**
     * Called after a non-prior order has been created and ORDER_NEW has been reported.
     */
    public interface OnCreated {
        void created();
    }

    /**
     * Receives the status reported by onCreate or by a successful cancel.
     */
    public interface OnStatusChanged {
        void statusChanged(ConstantsProtocol.ORDER_STATUS orderStatus);
    }


    /**
     * Called when the user dismisses the repeat, no-driver or prior-order dialogs.
     */
    public interface OnClose {
        void close();
    }
}
