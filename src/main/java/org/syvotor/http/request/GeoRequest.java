package org.syvotor.http.request;

import com.google.gson.JsonObject;

abstract class GeoRequest extends Request {
    @Override
    JsonObject getJson() {
        // Adds fixed client type, OS and provider fields on top of the base request fields.
        JsonObject json = super.getJson();
        json.addProperty("clientType", "client");
        json.addProperty("clientOS", "android");
        json.addProperty("provider", "AUTO");
        return json;
    }

    @Override
    abstract String getEndpoint();
}
