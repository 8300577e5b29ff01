/*
 * Asks for a route between two addresses with a GET, flattening each address into query parameters
 * prefixed origin. and destination. The same five fields are read from both, so ten parameters are
 * sent.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

import org.syvotor.android.interfaces.AddressFromMap;

public class GetTripRouteRequest extends Request {
	private AddressFromMap origin;
	private AddressFromMap destination;

	public GetTripRouteRequest(Context context, AddressFromMap origin, AddressFromMap destination) {
		super(context);

		this.origin = origin;
		this.destination = destination;
	}

	@Override
	protected String getEndpoint() {
		// Parameters are appended in a fixed order, origin before destination. Uri.Builder encodes
		// each value, so a comma or space in a street name stays inside its own parameter.
		return Uri.EMPTY.buildUpon()
				.path("/api/geocode/trip/route")
				.appendQueryParameter("origin.lat", String.valueOf(origin.getLat()))
				.appendQueryParameter("origin.lng", String.valueOf(origin.getLng()))
				.appendQueryParameter("origin.province", origin.getProvince())
				.appendQueryParameter("origin.street", origin.getStreet())
				.appendQueryParameter("origin.house", origin.getHouse())
				.appendQueryParameter("destination.lat", String.valueOf(destination.getLat()))
				.appendQueryParameter("destination.lng", String.valueOf(destination.getLng()))
				.appendQueryParameter("destination.province", destination.getProvince())
				.appendQueryParameter("destination.street", destination.getStreet())
				.appendQueryParameter("destination.house", destination.getHouse())
				.build()
				.toString();
	}

	@Override
	public METHOD getMethod() {
		return METHOD.GET;
	}
}
