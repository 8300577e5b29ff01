/*
 * Requests place suggestions for typed input with a GET, biased toward a preferred city and
 * limited to three result types.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

public class PlaceAutocompleteRequest extends Request {
	/**
	 * Joined once into custom,street,establishment and sent as a single comma-separated types
	 * parameter, which Uri.Builder encodes.
	 */
	private static final String TYPES = String.join(",", "custom", "street", "establishment");

	private String preferCity;
	private String input;

	public PlaceAutocompleteRequest(Context context, String preferCity, String input) {
		super(context);
		this.preferCity = preferCity;
		this.input = input;
	}

	@Override
	protected String getEndpoint() {
		return Uri.EMPTY.buildUpon()
				.path("/api/geocode/place/autocomplete")
				.appendQueryParameter("provider", "auto")
				.appendQueryParameter("types", TYPES)
				.appendQueryParameter("preferCity", preferCity)
				.appendQueryParameter("input", input)
				.build()
				.toString();
	}

	@Override
	public METHOD getMethod() {
		return METHOD.GET;
	}
}
