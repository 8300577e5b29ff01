/*
 * Shows the summary of a finished order passed in the fragment arguments. Depending on the order's
 * state, it either asks the user to confirm payment or lets them rate the driver. While payment is
 * unconfirmed and the order is not done, the drawer is hidden and the submit button sends a
 * pay-confirm request. On success, complete moves the cash amount to card, marks the order paid
 * and replaces this fragment with a new ORDER_COMPLETE fragment that carries the updated order.
 * The activity is finished if there is no order, or if the fragment stops before payment is
 * confirmed.
 */
package org.syvotor.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevel.androidtools.controller.NotificationController;
import com.prilevel.androidtools.network.HttpHelper;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.helper.RateDriverHelper;
import org.syvotor.android.holder.order.MainOrderHolder;
import org.syvotor.android.holder.order.OrderHistoryHolder;
import org.syvotor.constants.EnumConstants;
import org.syvotor.http.answer.socketproxy.order.OrderPayConfirmAnswer;
import org.syvotor.http.request.order.OrderPayConfirmRequest;

public class OrderCompleteFragment extends MainFragment {

    /**
     * Null when the arguments hold no order, in which case onStart finishes the activity.
     */
    private OrderHistoryHolder order;

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.ORDER_COMPLETE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        main = inflater.inflate(R.layout.fragment_order_complete, container, false);

        ControllerActivity activity = getControllerActivity();

        activity.getDrawerIndicatorHelper().show();
        activity.setBadgeVisible(false);

        setTitle(R.string.text_order_info);

        // fillData is skipped without an order because it reads the order's fields.
        if ((order = getOrder()) != null) {
            fillData(activity);
        }

        return main;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (order == null)
            getControllerActivity().finish();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping before payment is confirmed closes the whole activity.
        if (order != null && !order.isPayConfirmed())
            getControllerActivity().finish();
    }

    private void fillData(final ControllerActivity activity) {

        ((TextView) main.findViewById(R.id.textDriverName)).setText(order.getDriver().getName());

        ((TextView) main.findViewById(R.id.textStillTime)).setText(
            getString(R.string.template_still_time, Functions.getInstance().formatMinutes(
                (int) order.getStillTime())));

        ((TextView) main.findViewById(R.id.textPrice))
                .setText(Functions.getInstance().formatPrice(order.getPrice()));
        ((TextView) main.findViewById(R.id.textDistance)).setText(
            getString(R.string.template_distance, order.getDistance() / 1000.0));

        ((TextView) main.findViewById(R.id.textStillTimeLabel)).setText(
            order.getCarType().isNonTaxi() ? R.string.duration : R.string.stay);

        // Each fillPay call shows its row only for a positive amount; rows with zero amounts keep
        // their layout visibility.
        final MainOrderHolder.Pay pay = order.getPay();

        fillPay(pay.getCoupon(), R.id.textPayCoupon, R.string.template_pay_coupon);
        fillPay(pay.getCredits(), R.id.textPayCredits, R.string.template_pay_credits);
        fillPay(pay.getCompany(), R.id.textPayCompany, R.string.template_pay_company);

        final View view = main.findViewById(R.id.btnSubmit);

        // Payment branch: the cash amount is shown in the card row, and the cash row gets 0, which
        // fillPay leaves as laid out. The rating form is hidden.
        if (!order.isPayConfirmed() && !order.getStatus().isOrderDone()) {

            activity.getDrawerIndicatorHelper().hide();

            setTitle(R.string.title_pay_confirm);

            fillPay(pay.getCash(), R.id.textPayCard, R.string.template_pay_card);
            fillPay(0, R.id.textPayCash, R.string.template_pay_cash);

            main.findViewById(R.id.layoutRating).setVisibility(View.GONE);

            view.setOnClickListener(view1 -> {

                // Clears every shown notification before the request is sent.
                NotificationController.getInstance().cancelAll();

                activity.startProgress();

                // On a successful answer, complete runs; activity::stopProgress is passed to the
                // answer as its second callback.
                HttpHelper.getInstance().call(activity,
                    new OrderPayConfirmRequest(activity, order.getId()),
                        new OrderPayConfirmAnswer(
                                activity, answer -> complete(), activity::stopProgress));
            });

            // Enables the submit button after a delay of animation_default milliseconds.
            new Handler(Looper.getMainLooper()).postDelayed(
                () -> view.setEnabled(true), getResources().getInteger(R.integer.animation_default));

        } else {

            // Confirmed or finished orders show the stored card and cash amounts, and the button
            // submits a rating instead.
            fillPay(pay.getCard(), R.id.textPayCard, R.string.template_pay_card);
            fillPay(pay.getCash(), R.id.textPayCash, R.string.template_pay_cash);

            RateDriverHelper rateDriverHelper = new RateDriverHelper(activity, view,
                    main.findViewById(R.id.ratingBar),
                        main.findViewById(R.id.editComments));

            view.setOnClickListener(view1 -> rateDriverHelper.rate(order));
        }
    }

    private void fillPay(double pay, int id, int template) {

        // For example, a pay of 0 leaves the view untouched, while 12.5 fills the template with
        // 12.5 and makes the view visible.
        if (pay > 0) {
            TextView textPay = main.findViewById(id);
            textPay.setText(getString(template, pay));
            textPay.setVisibility(View.VISIBLE);
        }
    }

    private OrderHistoryHolder getOrder() {

        Bundle args = getArguments();

        if (args != null)
            return args.getParcelable(OrderHistoryHolder.class.getName());

        return null;
    }

    private void complete() {

        // Moves the cash amount into the card amount; for example, cash 7.0 becomes card 7.0 with
        // cash 0.
        order.getPay().setCard(order.getPay().getCash());
        order.getPay().setCash(0);

        // The same order object is passed on, so this fragment's onStop now sees payment as
        // confirmed and does not finish the activity. The new fragment takes the rating branch.
        order.setPayConfirmed(true);

        Bundle args = new Bundle();
        args.putParcelable(OrderHistoryHolder.class.getName(), order);

        fragmentController.changeFragment(getControllerActivity(),
            fragmentController.getFragment(
                getControllerActivity(), EnumConstants.FRAGMENT.ORDER_COMPLETE, args, true, false),
                    EnumConstants.FRAGMENT.ORDER_COMPLETE, false);
    }
}
