/*
 * Reads the "taxiOnMap" array into a list of maps keyed "lat", "lng" and "isFree" and gives it to
 * the TaxiOnMap activity. formatAnswer returns a nonzero _answer before any parsing takes place.
 * Otherwise drawTaxiOnMap builds the list and showMarkers posts it to the UI thread. The context
 * must be a TaxiOnMap, because it is cast to that type.
 */
package org.syvotor.protocol;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotor.android.JSONFunctions;
import org.syvotor.android.activity.TaxiOnMap;
import org.syvotor.android.holder.ClientHolder;

public class TaxiOnMapProtocol extends MainProtocol {
	public TaxiOnMapProtocol(Context context, ClientHolder client, JSONObject jsonObject) {
		super(context, client, jsonObject);
	}

	public int formatAnswer() {
		if(_answer != 0)
			return _answer;
		showMarkers(drawTaxiOnMap());

		return 0;
	}
	
	private ArrayList<HashMap<String, Double>> drawTaxiOnMap() {
		// An empty array gives an empty list, which is still passed on for drawing.
		JSONArray jsonArray = JSONFunctions.getJSONArray(_jsonObject, "taxiOnMap");
		ArrayList<HashMap<String, Double>> taxiList = new ArrayList<HashMap<String, Double>>();
		
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject jsonObject = JSONFunctions.getJSONObject(jsonArray, i);
			HashMap<String, Double> hashMap = new HashMap<String, Double> ();
			hashMap.put("lat", JSONFunctions.getDouble(jsonObject, "lat"));
			hashMap.put("lng", JSONFunctions.getDouble(jsonObject, "lng"));
			// isFree is read as a double like the coordinates, so that all three values fit the
			// one map value type.
			hashMap.put("isFree", JSONFunctions.getDouble(jsonObject, "isFree"));
			taxiList.add(hashMap);
		}
		return taxiList;
	}

	/**
	 * The list is stored on the activity before drawAllTaxiOnMap is called, and both calls run in
	 * one Runnable on the UI thread.
	 */
	public void showMarkers(final ArrayList<HashMap<String, Double>> arrayList) {
		((TaxiOnMap)_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TaxiOnMap)_context).setTaxiOnMap(arrayList);
				((TaxiOnMap)_context).drawAllTaxiOnMap();
			}
		});
	}
}
