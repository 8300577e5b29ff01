/*
 * Wraps org.json getters so that a missing key, wrong type or bad index yields a default value
 * instead of a JSONException, and callers test the result rather than catching.
 */
package org.syvotor.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFunctions {
	/**
	 * Returns null when response is not valid JSON text.
	 */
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

	public static JSONObject getJSONObject(JSONObject object, String key) {
		JSONObject querie = null;
		try {
			querie = object.getJSONObject(key);
		} catch (JSONException e) {}
		return querie;
	}

	/**
	 * Returns null when the key is absent or its value is not an array.
	 */
	public static JSONArray getJSONArray(JSONObject object, String key) {
		JSONArray querie = null;
		try {
			querie = object.getJSONArray(key);
		} catch (JSONException e) {}
		return querie;
	}

	public static String getString(JSONObject object, String key) {
		String text = "";
		try {
			text = object.getString(key);
		} catch (JSONException e) {}
		return text;
	}

	/**
	 * The numeric getters return -1 on failure, so a stored -1 and a missing or non-numeric key
	 * look the same to the caller.
	 */
	public static int getInt(JSONObject object, String key) {
		int number = -1;
		try {
			number = object.getInt(key);
		} catch (JSONException e) {}
		return number;
	}

	public static long getLong(JSONObject object, String key) {
		long number = -1;
		try {
			number = object.getLong(key);
		} catch (JSONException e) {}
		return number;
	}

	public static double getDouble(JSONObject object, String key) {
		double number = -1;
		try {
			number = object.getDouble(key);
		} catch (JSONException e) {}
		return number;
	}

	/**
	 * Returns false both for a stored false and for a missing or non-boolean value.
	 */
	public static boolean getBoolean(JSONObject object, String key) {
		boolean state = false;
		try {
			state = object.getBoolean(key);
		} catch (JSONException e) {}
		return state;
	}
}
