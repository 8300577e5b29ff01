/*
 * Redeems a coupon code with a PUT to the coupons collection. The body adds an event name and a
 * data object holding the code. The private Data wrapper gives the code its own field inside data
 * when the shared adapter serializes it.
 */
package org.syvotor.http.request.coupons;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;
import com.google.gson.JsonObject;

import org.syvotor.http.request.Request;

public class CouponsAddRequest extends Request {

    private String code;

    public CouponsAddRequest(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    protected String getEndpoint() {
        return Uri.EMPTY.buildUpon()
                .path("/api/client/coupons")
                .build().toString();
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.PUT;
    }

    @Override
    protected JsonObject getJson() {
        JsonObject object = super.getJson();
        object.addProperty("event", "CouponAdd");
        // A new wrapper is built on each call from the code given at construction, so repeated
        // calls produce the same body.
        object.add("data", jsonBuilders.getAdapter().toJsonTree(new Data(code)));
        return object;
    }

    private static class Data {
        private String code;

        public Data(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
