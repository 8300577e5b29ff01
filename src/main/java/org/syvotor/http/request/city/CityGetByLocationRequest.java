/*
 * Looks up the city for a pair of coordinates with a GET that puts both values in the query
 * string.
 */
package org.syvotor.http.request.city;

import android.content.Context;

import com.prilevel.androidtools.interfaces.HttpRequest;

import java.util.Locale;

import org.syvotor.http.request.Request;

public class CityGetByLocationRequest extends Request {

    private double lat;
    private double lng;

    public CityGetByLocationRequest(Context context, double lat, double lng) {
        super(context);
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected String getEndpoint() {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is, and
        // %f prints six decimals, so lat 50.45 and lng 30.5 become lat=50.450000&lng=30.500000.
        return String.format(Locale.ENGLISH, "%s?lat=%f&lng=%f", "/api/geocode/get-city", lat, lng);
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.GET;
    }
}
