/*
 * Fetches one city by its numeric id with a GET request.
 */
package org.syvotor.http.request.city;

import android.content.Context;

import com.prilevel.androidtools.interfaces.HttpRequest;

import org.syvotor.http.request.Request;

public class CityGetByIdRequest extends Request {

    private final int id;

    public CityGetByIdRequest(Context context, int id) {
        super(context);
        this.id = id;
    }

    @Override
    protected String getEndpoint() {
        // Plain concatenation needs no encoding because an int only prints digits and a minus
        // sign, so id 7 gives /api/client/city/7.
        return "/api/client/city/" + id;
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.GET;
    }
}
