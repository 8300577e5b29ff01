/*
 * Feeds a list view with past orders: each row shows the order's from-address, to-address and
 * date, and gets a green-tinted background when the order has a positive rating. Rows are recycled
 * through a holder kept in the view's tag, so child views are looked up once per inflated row and
 * not on every bind.
 */
package org.syvotor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.syvotor.R;
import org.syvotor.android.holder.OrderHistoryHolder;
import org.syvotor.android.holder.ViewHolder;

public class OrdersHistoryListAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	/**
	 * Stored as passed, so the adapter reads the caller's list directly and its size is the row
	 * count.
	 */
	private ArrayList<OrderHistoryHolder> _ordersHistoryList;

	public OrdersHistoryListAdapter(Context context, ArrayList<OrderHistoryHolder> ordersHistoryList) {
		_inflater = LayoutInflater.from(context);
		_ordersHistoryList = ordersHistoryList;
	}

	@Override
	public int getCount() {
		return _ordersHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;
		ViewHolder holder;
		// A null view means there is no row to recycle, so a new one is inflated and its child
		// views are cached in a holder; otherwise the cached holder is read back from the tag.
		if (view == null) {
			v = _inflater.inflate(R.layout.orders_history_list_item, null);
			holder = new ViewHolder();
			holder.setLayoutMain((RelativeLayout)v.findViewById(R.id.RelativeLayout1));
			holder.setTextAddress((TextView)v.findViewById(R.id.textAddressFrom));
			holder.setTextAddressSecond((TextView)v.findViewById(R.id.textAddressTo));
			holder.setTextDate((TextView)v.findViewById(R.id.textDate));
			v.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		OrderHistoryHolder orderHistory = _ordersHistoryList.get(position);
		holder.getTextAddress().setText(orderHistory.getAddressFrom());
		holder.getTextAddressSecond().setText(orderHistory.getAddressTo());
		holder.getTextDate().setText(orderHistory.getDate());
		// Any rating above zero, such as 1, picks the green selector, and zero or below picks the
		// plain one. Both branches set the background because a recycled row may still carry the
		// other one.
		if (orderHistory.getRating() > 0) {
			holder.getLayoutMain().setBackgroundResource(R.drawable.listview_item_no_border_green_selector);
		} else {
			holder.getLayoutMain().setBackgroundResource(R.drawable.listview_item_no_border_selector);
		}
		return v;
	}
}
