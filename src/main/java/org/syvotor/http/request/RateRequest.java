/*
 * Posts a rating for a past order: the order id becomes a path segment, and the rating and
 * comments form the JSON body.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.syvotor.android.holder.order.OrderHistoryHolder;

public class RateRequest extends Request {
	private OrderHistoryHolder order;

	public RateRequest(Context context, OrderHistoryHolder order) {
		super(context);
		this.order = order;
	}

	@Override
	protected String getEndpoint() {
		// appendPath encodes the id, which gives the path /api/client/order/{id}/rate.
		return Uri.EMPTY.buildUpon()
				.path("/api/client/order")
				.appendPath(order.getId())
				.appendPath("rate")
				.build()
				.toString();
	}

	@Override
	protected JsonObject getJson() {
		JsonObject json = super.getJson();
		json.addProperty("rating", order.getRating());
		json.addProperty("comments", order.getComments());

		return json;
	}
}
