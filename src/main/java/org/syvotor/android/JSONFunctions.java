package org.syvotor.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every getter swallows JSONException and returns a fallback: null for objects and arrays, "" for
 * strings, -1 for numbers, false for booleans. A stored -1, "" or false can't be told from a
 * missing or mistyped key. Only JSONException is caught.
 */
public class JSONFunctions {
	public static JSONObject getJSONObject(String response) {
		JSONObject querie = null;
		try {
			querie = new JSONObject(response);
		} catch (JSONException e) {}
		return querie;
	}

	public static JSONObject getJSONObject(JSONArray array, int pos) {
		JSONObject querie = null;
		try {
			querie = array.getJSONObject(pos);
		} catch (JSONException e) {}
		return querie;
	}

	public static JSONObject getJSONObject(JSONObject array, String key) {
		JSONObject querie = null;
		try {
			querie = array.getJSONObject(key);
		} catch (JSONException e) {}
		return querie;
	}

	public static JSONArray getJSONArray(JSONObject array, String key) {
		JSONArray querie = null;
		try {
			querie = array.getJSONArray(key);
		} catch (JSONException e) {}
		return querie;
	}

	public static String getString(JSONObject array, String key) {
		String text = "";
		try {
			text = array.getString(key);
		} catch (JSONException e) {}
		return text;
	}

	public static int getInt(JSONObject array, String key) {
		int number = -1;
		try {
			number = array.getInt(key);
		} catch (JSONException e) {}
		return number;
	}

	public static long getLong(JSONObject array, String key) {
		long number = -1;
		try {
			number = array.getLong(key);
		} catch (JSONException e) {}
		return number;
	}

	public static double getDouble(JSONObject array, String key) {
		double number = -1;
		try {
			number = array.getDouble(key);
		} catch (JSONException e) {}
		return number;
	}

	public static boolean getBoolean(JSONObject array, String key) {
		boolean state = false;
		try {
			state = array.getBoolean(key);
		} catch (JSONException e) {}
		return state;
	}
}
