/*
 * Shows one past order from the fragment arguments and handles its driver rating. An order that is
 * already rated is shown read-only, with an overflow button whose edit and delete actions collapse
 * it again. An unrated order opens directly in edit mode. RateDriverHelper sends the rating from
 * the submit button and deletes the order once the user confirms in a dialog.
 */
package org.syvotor.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.helper.RateDriverHelper;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.android.holder.order.OrderHistoryHolder;
import org.syvotor.constants.EnumConstants;
import org.syvotor.ui.AddressesView;

public class OrderHistoryFragment extends MainFragment {

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.ORDER_HISTORY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        main = inflater.inflate(R.layout.fragment_order_history, container, false);

        setTitle(R.string.text_order_info);

        OrderHistoryHolder order = getOrder();

        // Without an order, the activity is finished and no fields are filled.
        if (order != null)
            fillData(order);
        else
            getControllerActivity().finish();

        final View buttonSubmit = main.findViewById(R.id.btnSubmit);

        final FloatingActionButton btnMore = main.findViewById(R.id.btnMore);
        // Toggles the overflow state; setExpanded also rotates the button.
        btnMore.setOnClickListener(view -> setExpanded(btnMore, !btnMore.isExpanded()));

        final RateDriverHelper rateDriverHelper = new RateDriverHelper(
            getControllerActivity(), buttonSubmit,
                main.findViewById(R.id.ratingBar),
                    main.findViewById(R.id.editComments));

        buttonSubmit.setOnClickListener(view -> rateDriverHelper.rate(order));

        main.findViewById(R.id.btnDelete).setOnClickListener(view -> {
            setExpanded(btnMore, false);

            // The delete goes ahead only when the dialog's positive button is pressed.
            Functions.getInstance().confirmDelete(requireContext(), getChildFragmentManager(),
                (dialog, i) -> {
                    if (i == DialogInterface.BUTTON_POSITIVE)
                        rateDriverHelper.delete(order);
                });
        });

        // Edit turns the read-only rating into an editable form and lets the helper prepare the
        // submit button.
        main.findViewById(R.id.btnEdit).setOnClickListener(view -> {

            setExpanded(btnMore, false);

            setEditable();

            rateDriverHelper.setUpBtnSubmit();
        });

        return main;
    }

    private void fillData(OrderHistoryHolder order) {

        // Ratings are stored doubled: a driver rating of 9 is shown as "4.5", and the order rating
        // below is halved the same way for the RatingBar.
        DriverHolder driver = order.getDriver();

        ((TextView) main.findViewById(R.id.textDriverName)).setText(driver.getName());

        ((TextView) main.findViewById(R.id.textCar)).setText(
                String.format("%s %s, %s", driver.getCarColor(),
                        driver.getCarModel(), driver.getCarNumber()));

        ((TextView) main.findViewById(R.id.textDriverPermitNumber)).setText(
                getString(R.string.template_driver_permit_number, driver.getPermitNumber()));

        ((TextView) main.findViewById(R.id.textDriverRating)).setText(
                String.format(Locale.ENGLISH,"%.1f", (double) driver.getRating() / 2));
        main.findViewById(R.id.textDriverRating).setVisibility(View.VISIBLE);

        ((TextView) main.findViewById(R.id.textDate)).setText(order.getDate().getDateTimeString());

        ((TextView) main.findViewById(R.id.textPrice))
                .setText(Functions.getInstance().formatPrice(order.getPrice()));

        ((TextView) main.findViewById(R.id.textCreditsUsed))
                .setText(String.format(Locale.ENGLISH,"%.2f", order.getPay().getCredits()));

        ((TextView) main.findViewById(R.id.textRebate))
                .setText(String.format(Locale.ENGLISH,"%.2f", order.getRebate()));

        AddressesView layout = main.findViewById(R.id.layoutAddressFromTo);
        layout.setAddressFrom(order.getAddressFrom());
        layout.setAddressTo(order.getAddressTo());

        // A positive rating means the order was already rated, so it is shown read-only with the
        // overflow button. A rating of 0 or less opens the editable form.
        if (order.getRating() > 0) {

            main.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);

            ((RatingBar) main.findViewById(R.id.ratingBar)).setRating((float) order.getRating() / 2);
            ((EditText) main.findViewById(R.id.editComments)).setText(order.getComments());

        } else
            setEditable();
    }

    private OrderHistoryHolder getOrder() {

        Bundle args = getArguments();

        if (args != null)
            return args.getParcelable(OrderHistoryHolder.class.getName());

        return null;
    }

    /**
     * Hides the overflow button, shows submit, and unlocks the rating bar and the comment field.
     */
    private void setEditable() {

        main.findViewById(R.id.btnMore).setVisibility(View.INVISIBLE);
        main.findViewById(R.id.btnSubmit).setVisibility(View.VISIBLE);

        ((RatingBar) main.findViewById(R.id.ratingBar)).setIsIndicator(false);

        ((EditText) main.findViewById(R.id.editComments)).setEnabled(true);
    }

    private void setExpanded(FloatingActionButton btnMore, boolean expanded) {

        btnMore.setExpanded(expanded);

        // Rotates the button 135 degrees when expanded and back to 0 when collapsed, over the
        // animation_fast duration. isExpanded is read after setExpanded, so it gives the new
        // state.
        btnMore.animate().setDuration(getResources().getInteger(R.integer.animation_fast))
                .rotation(btnMore.isExpanded() ? 135 : 0);
    }
}
