/*
 * Lists past orders with their from and to addresses, date and time, and rating. A tap on a row's
 * info area is reported to a generic OnItemClickListener. The listener is handed to each
 * ViewHolder when the holder is created, while the order is captured when the row is bound. A
 * recycled holder therefore always reports the order it currently shows.
 */
package org.syvotor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevel.androidtools.interfaces.OnItemClickListener;

import java.util.List;

import org.syvotor.R;
import org.syvotor.android.holder.order.OrderHistoryHolder;
import org.syvotor.ui.AddressesView;

public class ListOrdersHistoryAdapter extends RecyclerView.Adapter<ListOrdersHistoryAdapter.ViewHolder> {
    private List<OrderHistoryHolder> list;
    private OnItemClickListener<OrderHistoryHolder> onItemClickListener;

    public ListOrdersHistoryAdapter(List<OrderHistoryHolder> list, OnItemClickListener<OrderHistoryHolder> onItemClickListener) {
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    public List<OrderHistoryHolder> getList() {
        return list;
    }

    public OnItemClickListener<OrderHistoryHolder> getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // Inflated with its parent, so the row keeps its layout params (the list's full width).
        return new ViewHolder(onItemClickListener, LayoutInflater.from(context).inflate(R.layout.list_item_orders_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(list.get(position));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fixed for each holder at creation, unlike the other adapters here, which pass their
         * listener into bind.
         */
        private OnItemClickListener<OrderHistoryHolder> onItemClickListener;
        private View layoutInfo;
        private AddressesView addressesView;
        private TextView textDate;
        private RatingBar ratingBar;

        public ViewHolder(OnItemClickListener<OrderHistoryHolder> onItemClickListener, View itemView) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            layoutInfo = itemView.findViewById(R.id.layoutInfo);
            addressesView = itemView.findViewById(R.id.layoutAddressFromTo);
            textDate = itemView.findViewById(R.id.textDate);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }

        /**
         * The click listener set here captures this order, replacing the one from any earlier bind
         * of the holder.
         */
        void bind(OrderHistoryHolder data) {
            addressesView.setAddressFrom(data.getAddressFrom());
            addressesView.setAddressTo(data.getAddressTo());
            // getDate must not return null. The date and time are shown together.
            textDate.setText(data.getDate().getDateTimeString());
            // The stored rating is halved for the bar, e.g. a rating of 7 shows as 3.5.
            ratingBar.setRating(data.getRating() / 2f);

            //on click
            layoutInfo.setOnClickListener(v -> onItemClickListener.onItemClickListener(data));
        }
    }
}
