/*
 * Searches provinces by title with a GET that also carries a flag about city activity.
 */
package org.syvotor.http.request.city;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;

import org.syvotor.http.request.Request;

public class CityProvinceGetRequest extends Request {

    private final String title;
    private final Boolean isActive;

    public CityProvinceGetRequest(Context context, String title, boolean isActive) {
        super(context);
        this.title = title;
        // False is stored as null, and %b prints null as false, so the query still reads
        // city.active=false instead of dropping the flag.
        this.isActive = isActive ? true : null;
    }


    @Override
    protected String getEndpoint() {
        // Uri.encode escapes the title so that spaces or an ampersand stay inside the title value.
        return String.format("%s?title=%s&city.active=%b", "/api/client/city/province", Uri.encode(title), isActive);
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.GET;
    }
}
