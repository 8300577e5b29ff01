/*
 * Package-private base for requests that add fixed client type, client OS and provider fields to
 * the JSON built by Request, leaving each subclass to name its own endpoint.
 */
package org.syvotor.http.request;

import android.content.Context;

import com.google.gson.JsonObject;

abstract class GeoRequest extends Request {
    GeoRequest(Context context) {
        super(context);
    }

    @Override
    protected JsonObject getJson() {
        JsonObject json = super.getJson();
        json.addProperty("clientType", "client");
        json.addProperty("clientOS", "android");
        json.addProperty("provider", "AUTO");
        return json;
    }

    @Override
    protected abstract String getEndpoint();
}
