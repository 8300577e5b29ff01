/*
 * Reads values out of parsed Gson trees without throwing, so lookups on nested objects can be
 * chained without null checks; e.g. getString(getJsonObject(root, "a"), "b") gives null when "a"
 * is missing. Every keyed getter goes through get, which folds a null object, a missing key and
 * JSON null into Java null. The getters then check the element's kind before converting it.
 */
package com.prilevel.androidtools.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Null-safe Gson getters. A missing key, a JSON null, a null container or a value of another type
 * gives null for objects and strings, an empty array for arrays, 0 for numbers and false for
 * booleans.
 */
public class JsonFunctions {

    /**
     * Null when the text is not a JSON object.
     */
    public static JsonObject getJsonObject(String json) {
        try {
            // Null text gives null without calling the parser. Malformed text makes JsonParser
            // throw a RuntimeException, which is caught below.
            JsonElement element = json != null ? JsonParser.parseString(json) : null;
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JsonObject getJsonObject(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonObject getJsonObject(JsonArray array, int index) {
        if (array == null || index < 0 || index >= array.size()) {
            return null;
        }
        JsonElement element = array.get(index);
        // The index is range-checked first because JsonArray.get throws when it is out of range. A
        // JSON null element fails isJsonObject and gives null.
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArray(JsonObject object, String key) {
        JsonElement element = get(object, key);
        // A fresh empty array lets callers iterate the result without a null check.
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    public static String getString(JsonObject object, String key) {
        JsonPrimitive primitive = getPrimitive(object, key);
        // getAsString turns any primitive into text, e.g. the number 5 gives "5".
        return primitive != null ? primitive.getAsString() : null;
    }

    public static int getInt(JsonObject object, String key) {
        try {
            JsonPrimitive primitive = getPrimitive(object, key);
            // A number is truncated, so 1.5 gives 1. A string is parsed, so "12" gives 12, while
            // "1.5", "abc" or a boolean throw NumberFormatException, which gives 0.
            return primitive != null ? primitive.getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getLong(JsonObject object, String key) {
        try {
            JsonPrimitive primitive = getPrimitive(object, key);
            return primitive != null ? primitive.getAsLong() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double getDouble(JsonObject object, String key) {
        try {
            JsonPrimitive primitive = getPrimitive(object, key);
            return primitive != null ? primitive.getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getBoolean(JsonObject object, String key) {
        JsonPrimitive primitive = getPrimitive(object, key);
        // A string primitive is true only for "true", ignoring case. A number, even 1, gives
        // false.
        return primitive != null && primitive.getAsBoolean();
    }

    /**
     * True when the key holds a value other than JSON null.
     */
    public static boolean has(JsonObject object, String key) {
        return get(object, key) != null;
    }

    private static JsonElement get(JsonObject object, String key) {
        JsonElement element = object != null ? object.get(key) : null;
        return element != null && !element.isJsonNull() ? element : null;
    }

    private static JsonPrimitive getPrimitive(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive() : null;
    }
}
