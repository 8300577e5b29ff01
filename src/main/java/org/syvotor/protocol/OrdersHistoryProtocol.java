/*
 * Turns the "ordersHistory" array in _jsonObject into OrderHistoryHolder objects and passes the
 * list to the OrdersHistoryList activity. formatAnswer stops first on a nonzero _answer, then
 * getOrdersHistoryList builds one holder per array element, using formatDate for the date text.
 * setOrdersHistoryList then posts the finished list to the activity's UI thread. The context given
 * to the constructor must be an OrdersHistoryList, because it is cast to that type.
 */
package org.syvotor.protocol;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotor.android.Functions;
import org.syvotor.android.JSONFunctions;
import org.syvotor.android.activity.OrdersHistoryList;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.OrderHistoryHolder;

public class OrdersHistoryProtocol extends MainProtocol {
	public OrdersHistoryProtocol(Context context, ClientHolder client, JSONObject jsonObject) {
		super(context, client, jsonObject);
	}

	public int formatAnswer() {
		// A nonzero _answer goes back to the caller as it is, with no parsing and no UI update.
		if(_answer != 0)
			return _answer;
		// The list is built on the calling thread, and only the handoff to the activity runs on
		// the UI thread.
		setOrdersHistoryList(getOrdersHistoryList());

		return 0;
	}
	
	private ArrayList<OrderHistoryHolder> getOrdersHistoryList() {
		JSONArray jsonArray = JSONFunctions.getJSONArray(_jsonObject, "ordersHistory");
		ArrayList<OrderHistoryHolder> orders = new ArrayList<OrderHistoryHolder>();
		
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject jsonObject = JSONFunctions.getJSONObject(jsonArray, i);
			OrderHistoryHolder order = new OrderHistoryHolder();
			
			// The rating is read before the other fields because it decides below whether rating
			// and comments are copied.
			int rating = JSONFunctions.getInt(jsonObject, "rating");
			
			order.setId(JSONFunctions.getInt(jsonObject, "orderId"));
			order.setImei(JSONFunctions.getString(jsonObject, "imei"));
			order.setName(JSONFunctions.getString(jsonObject, "name"));
			order.setPhone(JSONFunctions.getString(jsonObject, "phone"));
			order.setCarModel(JSONFunctions.getString(jsonObject, "carModel"));
			order.setCarColor(JSONFunctions.getString(jsonObject, "carColor"));
			order.setCarNumber(JSONFunctions.getString(jsonObject, "carNumber"));
			order.setAddressFrom(JSONFunctions.getString(jsonObject, "addressFrom"));
			order.setAddressTo(JSONFunctions.getString(jsonObject, "addressTo"));
			// The holder stores the formatted text, not the raw long value.
			order.setDate(formatDate(JSONFunctions.getLong(jsonObject, "date")));
			
			// A rating of 0 or less leaves both rating and comments unset on the holder.
			if(rating > 0) {
				order.setRating(rating);
				order.setComments(JSONFunctions.getString(jsonObject, "comments"));
			}
			
			orders.add(order);
		}
		return orders;
	}
	
	private String formatDate(long date) {
		// Joins the date text and the time text with one space, giving "<date> <time>".
		return new StringBuilder(String.valueOf(Functions.getDate(date))).append(" ").append(Functions.getTime(date)).toString();
	}
	
	/**
	 * The list parameter is final so the Runnable can use it after this method returns, and the
	 * activity gets this same list object.
	 */
	public void setOrdersHistoryList(final ArrayList<OrderHistoryHolder> arrayList) {
		((OrdersHistoryList)_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((OrdersHistoryList)_context).setOrdersHistoryList(arrayList);
			}
		});
	}
}
