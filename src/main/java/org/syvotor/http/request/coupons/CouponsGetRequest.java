/*
 * Lists coupons for one list mode with a GET, and the mode picks the last path segment.
 */
package org.syvotor.http.request.coupons;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;

import org.syvotor.constants.EnumConstants;
import org.syvotor.http.request.Request;

public class CouponsGetRequest extends Request {

    private EnumConstants.LIST_MODE mode;

    public CouponsGetRequest(Context context, EnumConstants.LIST_MODE mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    protected String getEndpoint() {
        return Uri.EMPTY.buildUpon()
                .path("/api/client/coupons")
                .appendPath(mode.name().toLowerCase())
                .build().toString();
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.GET;
    }
}
