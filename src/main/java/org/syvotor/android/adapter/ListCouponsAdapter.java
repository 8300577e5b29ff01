/*
 * Lists coupons with their code, expiry date and formatted price limit. A tap on a row's delete
 * button is forwarded to the OnDeleteClickListener given at construction. The adapter never
 * changes the list itself, so a deletion shows only after the list is changed and the adapter is
 * notified.
 */
package org.syvotor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.holder.CouponHolder;

public class ListCouponsAdapter extends RecyclerView.Adapter<ListCouponsAdapter.ViewHolder> {
    /**
     * Shared by reference, so its size at each getItemCount call sets the number of rows.
     */
    private List<CouponHolder> list;
    private OnDeleteClickListener onDeleteClickListener;

    public ListCouponsAdapter(List<CouponHolder> list, OnDeleteClickListener onDeleteClickListener) {
        this.list = list;
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public List<CouponHolder> getList() {
        return list;
    }

    public OnDeleteClickListener getOnDeleteClickListener() {
        return onDeleteClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_coupon, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(list.get(position), onDeleteClickListener);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textCode, textExpirationDate, textValue;
        private View button;

        public ViewHolder(View itemView) {
            super(itemView);
            textCode = itemView.findViewById(R.id.textCode);
            textExpirationDate = itemView.findViewById(R.id.textExpirationDate);
            textValue = itemView.findViewById(R.id.textValue);
            button = itemView.findViewById(R.id.btnDelete);
        }

        /**
         * Binding again replaces the delete listener, so a recycled row deletes the coupon it now
         * shows.
         */
        void bind(CouponHolder data, OnDeleteClickListener clickListener) {
            textCode.setText(data.getCode());
            // getExpireAt must not return null. Its date string is shown as it is.
            textExpirationDate.setText(data.getExpireAt().getDateString());
            // The price limit goes through the same formatPrice used for the car type prices.
            textValue.setText(Functions.getInstance().formatPrice(data.getPriceLimit()));

            //on click
            button.setOnClickListener(v -> clickListener.onDeleteClick(data));
        }
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(CouponHolder data);
    }
}
