/*
 * Shows the details of a prior order that arrives in the fragment arguments, and lets the user
 * cancel it. onCreateView reads the order and either fills the views or closes the host activity.
 * The submit button opens a confirm dialog. A positive answer stores a cancel reason on the order
 * and sends a cancel request over HTTP, while a progress indicator is shown.
 */
package org.syvotor.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.network.HttpHelper;

import java.util.Locale;

import org.syvotor.R;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.constants.EnumConstants;
import org.syvotor.db.MainDBAdapter;
import org.syvotor.http.answer.socketproxy.order.OrderCancelAnswer;
import org.syvotor.http.request.order.OrderCancelRequest;
import org.syvotor.ui.AddressesView;

public class OrderPriorFragment extends MainFragment {

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.ORDER_PRIOR;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // main is the inherited root view; fillData looks up every widget through it, so it must
        // be assigned before fillData runs.
        main = inflater.inflate(R.layout.fragment_order_prior, container, false);

        setTitle(R.string.text_order_info);

        OrderHolder order = getOrder();
        if (order != null) {
            fillData(order);
        } else {
            // With no order there is nothing to show, so the host activity is finished; the
            // inflated view is still returned.
            getControllerActivity().finish();
        }

        return main;
    }

    private void fillData(final OrderHolder order) {
        DriverHolder driver = order.getDriver();

        // A null driver means none is assigned yet. In that case only the hint text changes, and
        // the rating view keeps its layout default visibility.
        if (driver != null) {
            ((TextView) main.findViewById(R.id.textHintDriverInfo)).setText(R.string.text_prior_order_driver);
            ((TextView) main.findViewById(R.id.textDriverName)).setText(driver.getName());
            ((TextView) main.findViewById(R.id.textCar)).setText(
                    String.format("%s %s, %s",
                            driver.getCarColor(), driver.getCarModel(), driver.getCarNumber()));

            ((TextView) main.findViewById(R.id.textDriverPermitNumber))
                    .setText(getString(R.string.template_driver_permit_number, driver.getPermitNumber()));

            ((TextView) main.findViewById(R.id.textDriverRating))
                    .setText(
                            String.format(
                                    Locale.ENGLISH,
                                    "%.1f",
                                    driver.getRating() / 2.0));
            // The text set above shows half the stored rating with one decimal and an English
            // decimal point, so 9 becomes "4.5"; only this branch makes the rating visible.
            main.findViewById(R.id.textDriverRating).setVisibility(View.VISIBLE);
        } else {
            ((TextView) main.findViewById(R.id.textHintDriverInfo)).setText(R.string.msg_searching_driver_prior);
        }

        ((TextView) main.findViewById(R.id.textDate)).setText(new DateTimeHolder(order.getArrivalTime()).getDateTimeString());

        AddressesView layoutFromTo = main.findViewById(R.id.layoutAddressFromTo);
        layoutFromTo.setAddressFrom(order.getAddressFrom());
        layoutFromTo.setAddressTo(order.getAddressTo());

        ((EditText) main.findViewById(R.id.editComments)).setText(order.getComments());

        // The listener captures this same order instance, which confirmCancel later changes by
        // setting its cancel reason.
        main.findViewById(R.id.btnSubmit).setOnClickListener(v -> cancel(getControllerActivity(), order));
    }

    private OrderHolder getOrder() {
        Bundle args = getArguments();
        if (args != null) {
            // The key is the fully qualified name of OrderHolder, so the caller must store the
            // order under that exact key.
            return args.getParcelable(OrderHolder.class.getName());
        }

        return null;
    }

    private void cancel(final ControllerActivity activity, final OrderHolder order) {
        // The dialog is shown through the child fragment manager, so this fragment hosts it.
        DialogFragmentController.make(
                new DialogParamsHolder()
                        .setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
                        .setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.msg_or_cancel))
                        .setPositiveResId(R.string.cancel)
                        .setNegativeResId(R.string.no)
                        .setOnClickListener(
                                (dialog, result) -> {
                                    // Only the positive button, labelled as cancel, goes on to
                                    // cancel; any other result does nothing.
                                    if (result == DialogInterface.BUTTON_POSITIVE) {
                                        confirmCancel(activity, order);
                                    }
                                }
                        ),
                getChildFragmentManager()).show();
    }

    private void confirmCancel(final ControllerActivity activity, final OrderHolder order) {
        // The reason is read from the local database by the key "NoDriver" and set on the order
        // before the request is built from it.
        order.setCancelReason(MainDBAdapter.getInstance(activity).getCancelReason("NoDriver"));

        // Progress starts before the asynchronous call. The answer finishes the activity when it
        // gets data, and it is given stopProgress as its second callback.
        activity.startProgress();
        HttpHelper.getInstance().call(activity, new OrderCancelRequest(activity, order),
                new OrderCancelAnswer(activity,
                        data -> activity.finish(),
                        activity::stopProgress));
    }
}
