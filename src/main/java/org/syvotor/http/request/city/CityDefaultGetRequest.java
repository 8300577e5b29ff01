/*
 * Asks the server for the default city with a GET to a fixed path. The request carries no
 * parameters of its own, so every instance builds the same endpoint.
 */
package org.syvotor.http.request.city;

import android.content.Context;

import com.prilevel.androidtools.interfaces.HttpRequest;

import org.syvotor.http.request.Request;

public class CityDefaultGetRequest extends Request {

    public CityDefaultGetRequest(Context context) {
        super(context);
    }

    @Override
    protected String getEndpoint() {
        return "/api/client/city/default";
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.GET;
    }
}
