/*
 * Lists car types with their price and an arrival estimate, looking up each type's trip data by id
 * in the prices map. A type with trip data and a non-negative arrival time can be toggled: a tap
 * flips the checked flag on its CarTypeHolder and mirrors it as the row's selected state. The info
 * icon opens CarTypeDetailsDialog with the type, its prices and the discount. Rows without trip
 * data show a zero price and are dimmed.
 */
package org.syvotor.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.syvotor.Configs;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.dialog.CarTypeDetailsDialog;
import org.syvotor.android.holder.CarTypeHolder;
import org.syvotor.android.holder.CarTypesHolder;
import org.syvotor.android.holder.PricesHolder;
import org.syvotor.android.holder.TripDataHolder;
import org.syvotor.ui.CarTypeIcon;

public class ListCarTypesAdapter extends RecyclerView.Adapter<ListCarTypesAdapter.ViewHolder> {
    private List<CarTypeHolder> list;
    /**
     * Keyed by car type id. An id with no entry binds its row with null trip data.
     */
    private Map<Integer, TripDataHolder> prices;
    private FragmentManager fragmentManager;

    public ListCarTypesAdapter(List<CarTypeHolder> list, Map<Integer, TripDataHolder> prices, FragmentManager fragmentManager) {
        this.list = list;
        this.prices = prices;
        this.fragmentManager = fragmentManager;
    }

    public List<CarTypeHolder> getList() {
        return list;
    }

    public Map<Integer, TripDataHolder> getPrices() {
        return prices;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_car_type, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CarTypeHolder data = list.get(position);
        holder.bind(data, prices.get(data.getId()), fragmentManager);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cap, in the same units as getArrivalTime, above which the label shows a fixed value with
         * a plus instead of the actual estimate.
         */
        private final int maxDuration = Configs.getInstance().getDriverSearchMaxTripDuration();
        private Functions functions = Functions.getInstance();
        private Context context;
        private View view, btnInfo;
        private CarTypeIcon viewIcon;
        private TextView textTitle, textView, textPrice, textRealPrice;

        public ViewHolder(View view) {
            super(view);

            context = view.getContext();
            this.view = view;

            viewIcon = view.findViewById(R.id.viewIcon);
            textTitle = view.findViewById(R.id.textTitle);
            textView = view.findViewById(R.id.textView);
            textPrice = view.findViewById(R.id.textPrice);
            textRealPrice = view.findViewById(R.id.textRealPrice);
            btnInfo = view.findViewById(R.id.imageInfo);
        }

        void bind(CarTypeHolder data, TripDataHolder tripData, FragmentManager fragmentManager) {
            viewIcon.setIcon(CarTypesHolder.getIconId(data.getId()));
            viewIcon.setLogo(CarTypesHolder.getLogoId(data.getId()));
            textTitle.setText(data.getTitle(StaticVariables.getClient().getLanguage()));

            if (tripData != null) {
                btnInfo.setOnClickListener(view -> openDialog(fragmentManager, data, tripData));

                double discount = tripData.getDiscount();
                // With a discount, the main price is the price minus the discount, and the
                // original price is shown struck through. For example, price 12.5 with discount 2
                // shows floorPrice(10.5) beside a struck-through floorPrice(12.5).
                if (discount > 0) {
                    textPrice.setText(functions.formatPrice(functions.floorPrice(tripData.getPrice() - discount)));
                    textRealPrice.setText(functions.formatPrice(functions.floorPrice(tripData.getPrice())));
                    // The strike-through flag is added to the existing paint flags, so the text's
                    // other paint flags are kept.
                    textRealPrice.setPaintFlags(textRealPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    textRealPrice.setVisibility(View.VISIBLE);
                } else {
                    textPrice.setText(functions.formatPrice(functions.floorPrice(tripData.getPrice())));
                    textRealPrice.setVisibility(View.GONE);
                }
            } else {
                // A recycled row drops what it showed for another type.
                btnInfo.setOnClickListener(null);
                textPrice.setText(functions.formatPrice(0.0));
                textRealPrice.setVisibility(View.GONE);
            }

            //time
            textView.setText(getArrivalTime(tripData));

            // A null trip or a negative arrival time marks the type as unavailable. The row is
            // dimmed at 0.4 alpha and has no click listener; an available one is at full alpha.
            if (tripData != null && tripData.getArrivalTime() >= 0) {
                view.setAlpha(1f);
                // Selection is read from the holder, so a recycled row shows this type's checked
                // state and not the previous type's.
                view.setSelected(data.isChecked());
                view.setOnClickListener(v -> {
                    // The checked flag lives on the holder, so it survives scrolling and
                    // rebinding. The view only mirrors it.
                    data.setChecked(!data.isChecked());
                    view.setSelected(data.isChecked());
                });
            } else {
                view.setAlpha(0.4f);
                view.setOnClickListener(null);
            }
        }

        private double getDiscount(PricesHolder pricesHolder) {
            return pricesHolder != null ? pricesHolder.getDiscount() : 0;
        }

        /**
         * Builds the arrival label. A usable time is divided by 60 and rounded up into
         * template_still_time, e.g. 130 gives "~ 3". A time above maxDuration shows the cap the
         * same way with a plus, e.g. a cap of 600 gives "10+". With no trip data or a negative
         * time, the "used" string is shown.
         */
        private String getArrivalTime(TripDataHolder tripData) {
            return tripData != null && tripData.getArrivalTime() >= 0 ? context.getString(R.string.template_still_time,
                    tripData.getArrivalTime() > maxDuration ? String.format(Locale.ENGLISH, "%.0f+", Math.ceil(maxDuration / 60.0)) :
                            String.format(Locale.ENGLISH, "~ %.0f",
                                    Math.ceil(tripData.getArrivalTime() / 60.0))) : context.getString(R.string.used);
        }

        /**
         * The arguments are keyed by the holder class names plus "discount", and the dialog is
         * shown under the tag "CarTypeDetails".
         */
        private void openDialog(FragmentManager fragmentManager, CarTypeHolder carTypeHolder, TripDataHolder tripData) {
            CarTypeDetailsDialog myDialogFragment = new CarTypeDetailsDialog();
            Bundle b = new Bundle();
            b.putParcelable(CarTypeHolder.class.getName(), carTypeHolder);
            b.putParcelable(PricesHolder.class.getName(), tripData.getPrices());
            b.putDouble("discount", tripData.getDiscount());
            myDialogFragment.setArguments(b);
            myDialogFragment.show(fragmentManager, "CarTypeDetails");
        }
    }
}
