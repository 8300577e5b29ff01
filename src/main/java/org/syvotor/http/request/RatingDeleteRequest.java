/*
 * Removes an order's rating by sending DELETE to the same order/{id}/rate path that RateRequest
 * posts to. Only the order id is needed.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

public class RatingDeleteRequest extends Request {
	private String orderId;

	public RatingDeleteRequest(Context context, String orderId) {
		super(context);
		this.orderId = orderId;
	}

	@Override
	protected String getEndpoint() {
		return Uri.EMPTY.buildUpon()
				.path("/api/client/order")
				.appendPath(orderId)
				.appendPath("rate")
				.build()
				.toString();
	}

	@Override
	public METHOD getMethod() {
		return METHOD.DELETE;
	}
}
