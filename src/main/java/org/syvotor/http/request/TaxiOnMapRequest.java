/*
 * Asks for taxis around a point with a GET, passing the latitude and longitude as decimal strings
 * from String.valueOf.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

public class TaxiOnMapRequest extends Request {
	private double lat;
	private double lng;

	public TaxiOnMapRequest(Context context, double lat, double lng) {
		super(context);

		this.lat = lat;
		this.lng = lng;
	}

	@Override
	protected String getEndpoint() {
		return Uri.EMPTY.buildUpon()
				.path("/api/client/taxi-on-map")
				.appendQueryParameter("lat", String.valueOf(lat))
				.appendQueryParameter("lng", String.valueOf(lng))
				.build()
				.toString();
	}

	@Override
	public METHOD getMethod() {
		return METHOD.GET;
	}
}
