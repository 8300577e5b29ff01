package org.syvotor.android.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotor.android.Functions;

public class DistanceJSONParser {

	/**********************************************
	 * Function to parse JSONObject and get distance
	 * 
	 * @param jObject - JSONObject
	 * @return - Route distance between 2 locations
	 **********************************************/
	public int parse(JSONObject jObject) {

		JSONArray jRoutes = null;

		try {

			// A missing "routes" key is only logged. Execution then continues to getDistance.
			jRoutes = jObject.getJSONArray("routes");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return getDistance(jRoutes);
	}

	/**********************************************
	 * Method to get the distance of the first leg of the shortest route
	 **********************************************/
	private int getDistance(JSONArray jRoutes) {
		int distance = 0;
		try {
			// Only the first leg of the chosen route counts, so a route with several legs reports
			// just that leg. If any key along this path is missing, the result is 0.
			distance = jRoutes
					.getJSONObject(Functions.findShortestRoute(jRoutes))
					.getJSONArray("legs")
					.getJSONObject(0).getJSONObject("distance")
					.getInt("value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return distance;
	}
}
