/*
 * Turns a geocoding JSON reply into a three-slot array of street, house number and city.
 */
package org.syvotor.android.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeAddressJSONParser {

	//________________________________________________
	// Receives a JSONObject and returns a AddressArray

	public String[] parse(JSONObject jObject) {

		JSONObject jResult = null;

		try {

			JSONArray jResults = jObject.getJSONArray("results");
			// A missing or empty results array leaves jResult null, and getAddress answers that
			// with an all-null array.
			jResult = jResults.getJSONObject(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return getAddress(jResult);
	}

	//________________________________________________
	// Get street, house number and city from the first result's address components

	private String[] getAddress(JSONObject jAddressComponets) {
		String[] address = new String[3];
		if (jAddressComponets == null)
			return address;
		try {
			
			JSONArray components = jAddressComponets.getJSONArray("address_components");
			
			// Components are matched by fixed position: index 1 must be a route, index 0 a street
			// number and index 2 a locality. Any slot whose first type differs stays null. With
			// fewer components, the exception stops the remaining checks but keeps the slots
			// already filled.
			if (components.getJSONObject(1).getJSONArray("types").getString(0).equals("route"))
				address[0] = components.getJSONObject(1).getString("long_name");
			
			if (components.getJSONObject(0).getJSONArray("types").getString(0).equals("street_number"))
				address[1] = components.getJSONObject(0).getString("long_name");
			
			if (components.getJSONObject(2).getJSONArray("types").getString(0).equals("locality"))
				address[2] = components.getJSONObject(2).getString("long_name");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address;
	}
}
