/*
 * Deletes one coupon by its numeric id with a DELETE request.
 */
package org.syvotor.http.request.coupons;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;

import org.syvotor.http.request.Request;

public class CouponsRemoveRequest extends Request {

    private int id;

    public CouponsRemoveRequest(Context context, int id) {
        super(context);
        this.id = id;
    }

    @Override
    protected String getEndpoint() {
        // The path has the same shape as the card removal request but sits under the coupons
        // collection, so id 15 gives /api/client/coupons/15.
        return Uri.EMPTY.buildUpon()
                .path("/api/client/coupons")
                .appendPath(String.valueOf(id))
                .build().toString();
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.DELETE;
    }
}
