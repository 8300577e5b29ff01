/*
 * Shows the user's order history in a list and opens one order's detail screen when a row is
 * tapped. The first time the view is created, it builds the adapter, shows progress and fetches
 * the history over HTTP. The answer's content then replaces the adapter's list, and stopProgress
 * is passed as the completion callback. Later view creations reuse the kept adapter without
 * fetching again, and the empty view starts hidden.
 */
package org.syvotor.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.ui.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.syvotor.R;
import org.syvotor.android.adapter.ListOrdersHistoryAdapter;
import org.syvotor.android.helper.RecyclerViewBuilder;
import org.syvotor.android.holder.order.OrderHistoryHolder;
import org.syvotor.constants.EnumConstants;
import org.syvotor.http.answer.socketproxy.order.OrdersHistoryAnswer;
import org.syvotor.http.request.order.OrderHistoryRequest;

public class OrdersHistoryFragment extends MainFragment
{
	/**
	 * Built once per fragment instance and kept when the view is recreated; while it is non-null,
	 * the history counts as already loaded.
	 */
	private ListOrdersHistoryAdapter adapter;

	@Override
	public EnumConstants.FRAGMENT get()
	{
		return EnumConstants.FRAGMENT.ORDERS_HISTORY;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		int emptyVisible = View.VISIBLE;
		main = inflater.inflate(R.layout.fragment_orders_history, container, false);
		setTitle(R.string.title_orders);
		if (adapter != null)
			emptyVisible = View.GONE;
		else
		{
			adapter = new ListOrdersHistoryAdapter(new ArrayList<>(), order -> {
				Bundle b = new Bundle();
				// The tapped order is stored under its runtime class name as the key, so the
				// detail fragment must read it back with that same key.
				b.putParcelable(order.getClass().getName(), order);
				fragmentController.changeFragment(getControllerActivity(), fragmentController.getFragment(getControllerActivity(), EnumConstants.FRAGMENT.ORDER_HISTORY, b, true, false), EnumConstants.FRAGMENT.ORDER_HISTORY, true);
			});
			startProgress();
			Context context = requireContext();
			// The success callback gets the answer holder and passes only its content list on;
			// stopProgress is given to the answer as a separate callback.
			HttpHelper.getInstance().call(context, new OrderHistoryRequest(context), new OrdersHistoryAnswer(context, holder -> reloadAdapter(holder.getData().getContent()), this::stopProgress), getResources().getInteger(R.integer.animation_default));
		}
		fillData(emptyVisible);
		return main;
	}

	private void fillData(int emptyVisible)
	{
		new RecyclerViewBuilder().build(requireContext(), main.findViewById(R.id.listView), main.findViewById(R.id.viewEmpty), R.drawable.divider_orders_history, adapter, emptyVisible);
	}

	private void reloadAdapter(List<OrderHistoryHolder> content)
	{
		// The answer can arrive after the view is gone, so the list is updated only while
		// isActive() is true.
		if (isActive())
		{
			((RecyclerView)main.findViewById(R.id.listView)).scheduleLayoutAnimation();
			// Clearing and refilling the adapter's own list keeps the list instance it already
			// holds, and notifyDataSetChanged then redraws all rows.
			adapter.getList().clear();
			adapter.getList().addAll(content);
			adapter.notifyDataSetChanged();
		}
	}
}
