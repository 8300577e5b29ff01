/*
 * Resolves a location through one of three GET lookups: by place id, by coordinates, or by city,
 * street and house. Each constructor records its lookup in type and fills only the fields that
 * lookup needs. getEndpoint then switches on type to pick the sub-path and query parameters. The
 * LatLng constructor delegates to the coordinate one.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.syvotor.android.holder.AddressFromMapHolder;

public class GeocodeRequest extends Request {
	/**
	 * Set by every constructor, it decides which fields getEndpoint reads, and the others keep
	 * their default values.
	 */
	private TYPE type;
	private String placeId;
	private double lat, lng;
	private String city, street, house;

	public GeocodeRequest(Context context, String placeId) {
		super(context);
		this.type = TYPE.PLACE_ID;
		this.placeId = placeId;
	}

	public GeocodeRequest(Context context, AddressFromMapHolder address) {
		super(context);
		this.type = TYPE.ADDRESS;
		// The address's province is sent as the city parameter.
		this.city = address.getProvince();
		this.street = address.getStreet();
		this.house = address.getHouse();
	}

	public GeocodeRequest(Context context, double lat, double lng) {
		super(context);
		this.type = TYPE.LAT_LNG;
		this.lat = lat;
		this.lng = lng;
	}

	public GeocodeRequest(Context context, LatLng latLng) {
		this(context, latLng.latitude, latLng.longitude);
	}

	@Override
	protected String getEndpoint() {
		// All three lookups share provider=auto, so it is appended before the switch and comes
		// first in the query.
		Uri.Builder builder = Uri.EMPTY.buildUpon()
				.path("/api/geocode")
				.appendQueryParameter("provider", "auto");

		switch (type) {
		case PLACE_ID:
			return builder.appendPath("place-id")
					.appendQueryParameter("placeId", placeId)
					.build()
					.toString();
		case LAT_LNG:
			// For example, 50.45 and 30.52 give
			// /api/geocode/lat-lng?provider=auto&lat=50.45&lng=30.52.
			return builder.appendPath("lat-lng")
					.appendQueryParameter("lat", String.valueOf(lat))
					.appendQueryParameter("lng", String.valueOf(lng))
					.build()
					.toString();
		case ADDRESS:
			return builder.appendPath("address")
					.appendQueryParameter("city", city)
					.appendQueryParameter("street", street)
					.appendQueryParameter("house", house)
					.build()
					.toString();
		}

		// Reached only if type matches none of the cases, since Java requires a return or throw
		// after a switch with no default.
		throw new IncompatibleClassChangeError();
	}

	@Override
	public METHOD getMethod() {
		return METHOD.GET;
	}

	public enum TYPE {
		ADDRESS, LAT_LNG, PLACE_ID
	}
}
