/*
 * Asks the server to repeat a past order with a PUT to that order's repeat path.
 */
package org.syvotor.http.request.order;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;

import org.syvotor.http.request.Request;

public class OrderRepeatRequest extends Request {

    private String orderId;

    public OrderRepeatRequest(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.PUT;
    }

    @Override
    protected String getEndpoint() {
        // appendPath encodes the id as a single segment, so a slash in it cannot add path levels.
        // Id 12 gives /api/client/order/12/repeat.
        return Uri.EMPTY.buildUpon()
                .path("/api/client/order")
                .appendPath(orderId)
                .appendPath("repeat")
                .build().toString();
    }
}
