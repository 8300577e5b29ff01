/*
 * Shows map addresses in a RecyclerView and reports a tap on a row to one listener. Each row is
 * bound from an AddressFromMapHolder, and the adapter's isAddressFrom flag is handed to the
 * listener with the tapped address. The flag is read when a row is bound. After setAddressFrom,
 * rows already bound keep reporting the old value until they are bound again.
 */
package org.syvotor.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.syvotor.R;
import org.syvotor.android.holder.AddressFromMapHolder;

public class ListAddressesAdapter extends RecyclerView.Adapter<ListAddressesAdapter.ViewHolder> {
    /**
     * Held by reference, and the row count and binding read it directly. Changes to it show only
     * after the adapter is notified.
     */
    private List<AddressFromMapHolder> list;
    private boolean isAddressFrom;
    private OnItemClickListener onItemClickListener;

    public ListAddressesAdapter(List<AddressFromMapHolder> list, boolean isAddressFrom, OnItemClickListener onItemClickListener) {
        this.list = list;
        this.isAddressFrom = isAddressFrom;
        this.onItemClickListener = onItemClickListener;
    }

    public List<AddressFromMapHolder> getList() {
        return list;
    }

    public boolean isAddressFrom() {
        return isAddressFrom;
    }

    public void setAddressFrom(boolean addressFrom) {
        isAddressFrom = addressFrom;
    }

    public OnItemClickListener getOnItemClickListener() {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_address, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(list.get(position), onItemClickListener, isAddressFrom);
    }

    public interface OnItemClickListener {
        void onItemClick(AddressFromMapHolder holder, boolean isAddressFrom);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView1, textView2;
        private View button;

        public ViewHolder(View itemView) {
            super(itemView);
            textView1 = itemView.findViewById(R.id.textView1);
            textView2 = itemView.findViewById(R.id.textView2);
            button = itemView.findViewById(R.id.mainContent);
        }

        /**
         * Fills the two text lines and sets the row's click listener. The new listener replaces
         * any from an earlier bind, so a recycled row reports the address and flag it now shows.
         */
        void bind(AddressFromMapHolder data, OnItemClickListener clickListener, boolean isAddressFrom) {
            // Without a comment, the lines show the province and the full address. With one, both
            // are joined on the first line, e.g. "North, 5 Main St", and the comment takes the
            // second line.
            if (TextUtils.isEmpty(data.getComment())) {
                textView1.setText(data.getProvince());
                textView2.setText(data.getAddressFull());
            } else {
                textView1.setText(String.format("%s, %s", data.getProvince(), data.getAddressFull()));
                textView2.setText(data.getComment());
            }

            //on click
            button.setOnClickListener(v -> clickListener.onItemClick(data, isAddressFrom));
        }
    }
}
