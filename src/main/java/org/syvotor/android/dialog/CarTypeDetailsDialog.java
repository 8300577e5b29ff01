/*
 * Shows a bottom sheet with the prices of one car type. The car type, its prices and an optional
 * discount are read from the fragment arguments once the view exists. If the car type or the
 * prices are missing, the sheet closes itself. Otherwise setUpDialog fills the icon, title and
 * price texts and shows the discount group only when the discount is above zero.
 */
package org.syvotor.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.holder.CarTypeHolder;
import org.syvotor.android.holder.CarTypesHolder;
import org.syvotor.android.holder.PricesHolder;
import org.syvotor.ui.CarTypeIcon;

public class CarTypeDetailsDialog extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_car_type_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Both parcelables are stored under their class names, so callers must put them in the
        // arguments with those keys.
        CarTypeHolder carTypeHolder = args != null ? args.getParcelable(CarTypeHolder.class.getName()) : null;
        PricesHolder pricesHolder = args != null ? args.getParcelable(PricesHolder.class.getName()) : null;
        // getDouble returns 0.0 when the key is absent, and 0 then hides the discount row.
        double discount = args != null ? args.getDouble("discount") : 0;

        if (carTypeHolder != null && pricesHolder != null) {
            setUpDialog(view, carTypeHolder, pricesHolder, discount);
        } else {
            // State loss is allowed because this can run during view setup, after the state may
            // already have been saved.
            dismissAllowingStateLoss();
        }
    }

    private void setUpDialog(View view, CarTypeHolder carTypeHolder, PricesHolder pricesHolder, double discount) {
        Functions functions = Functions.getInstance();
        CarTypeIcon viewIcon = view.findViewById(R.id.viewIcon);
        // Icon and logo are both looked up by the car type id.
        viewIcon.setIcon(CarTypesHolder.getIconId(carTypeHolder.getId()));
        viewIcon.setLogo(CarTypesHolder.getLogoId(carTypeHolder.getId()));

        ((TextView) view.findViewById(R.id.textTitle)).setText(carTypeHolder.getTitle(StaticVariables.getClient().getLanguage()));
        ((TextView) view.findViewById(R.id.textPrice)).setText(functions.formatPrice(pricesHolder.getPrice()));
        ((TextView) view.findViewById(R.id.textExternalPrice)).setText(functions.formatPrice(pricesHolder.getExternalPrice()));
        ((TextView) view.findViewById(R.id.textStillPrice)).setText(getString(
                R.string.template_still_price, pricesHolder.getStillPrice() / 60.0));
        ((TextView) view.findViewById(R.id.textBoardingPrice)).setText(functions.formatPrice(pricesHolder.getBoardingPrice()));
        ((TextView) view.findViewById(R.id.textStillPriceLabel)).setText(
                carTypeHolder.isNonTaxi() ? R.string.label_still_price_non_taxi : R.string.label_still_price);

        Group group = view.findViewById(R.id.group);

        // A discount of zero or less hides the whole group, label and value together.
        if (discount > 0) {
            ((TextView) view.findViewById(R.id.textDiscount)).setText(functions.formatPrice(discount));
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
    }
}
