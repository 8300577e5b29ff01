/*
 * Builds a request to /api/public/getCity that carries a latitude and longitude. It extends
 * Request directly, so the GeoRequest fields are not added.
 */
package org.syvotor.http.request;

import android.content.Context;

import com.google.gson.JsonObject;

public class GetCityRequest extends Request {

    private double _lat;
    private double _lng;

    public GetCityRequest(Context context, double lat, double lng) {
        super(context);
        _lat = lat;
        _lng = lng;
    }

    @Override
    protected JsonObject getJson() {
        // Starts from the base JSON so the coordinates are added alongside its existing fields.
        JsonObject json = super.getJson();
        json.addProperty("lat", _lat);
        json.addProperty("lng", _lng);
        return json;
    }

    @Override
    protected String getEndpoint() {
        return "/api/public/getCity";
    }
}
