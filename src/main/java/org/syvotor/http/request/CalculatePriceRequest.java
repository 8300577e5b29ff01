/*
 * Builds a POST request that asks the server to price a trip. The constructor keeps the city, the
 * route and an attribute int, and getJson turns them into the body that the base class serializes
 * in getRequest.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.syvotor.JsonBuilders;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.TripRouteHolder;

public class CalculatePriceRequest extends Request {
	private CityHolder city;
	private TripRouteHolder direction;
	private int attributes;

	public CalculatePriceRequest(Context context, CityHolder city, TripRouteHolder direction, int attributes) {
		super(context);

		this.city = city;
		this.direction = direction;
		this.attributes = attributes;
	}

	@Override
	protected String getEndpoint() {
		return Uri.EMPTY.buildUpon()
				.path("/api/geocode/trip/calculate-price")
				.build()
				.toString();
	}

	@Override
	protected JsonObject getJson() {
		// Starts from the base object rather than a new one, so any fields the parent adds stay in
		// the body.
		JsonObject json = super.getJson();

		json.addProperty("cityId", city.getId());
		json.addProperty("attributes", attributes);
		json.addProperty("duration", direction.getDuration());
		// The route's GPS points go in as a nested JSON tree from the shared adapter, not as a
		// string, so they stay structured in the body.
		json.add("points", JsonBuilders.getInstance().getAdapter().toJsonTree(direction.getGpsData()));

		return json;
	}
}
