/*
 * Saves an address by POST, with every field in the query string. getJson is not overridden, so
 * the body is the base class's empty object.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

import org.syvotor.android.holder.AddressFromMapHolder;

public class SaveAddressRequest extends Request {
	private AddressFromMapHolder address;

	public SaveAddressRequest(Context context, AddressFromMapHolder address) {
		super(context);
		this.address = address;
	}

	@Override
	protected String getEndpoint() {
		// Uses the same five query names as one side of GetTripRouteRequest, without the prefix.
		return Uri.EMPTY.buildUpon()
				.path("/api/geocode/address")
				.appendQueryParameter("lat", String.valueOf(address.getLat()))
				.appendQueryParameter("lng", String.valueOf(address.getLng()))
				.appendQueryParameter("province", address.getProvince())
				.appendQueryParameter("street", address.getStreet())
				.appendQueryParameter("house", address.getHouse())
				.build()
				.toString();
	}
}
