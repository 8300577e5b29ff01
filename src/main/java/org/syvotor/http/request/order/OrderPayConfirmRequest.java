/*
 * Confirms payment for one order by id. No method is overridden here, so the HTTP method comes
 * from the base request.
 */
package org.syvotor.http.request.order;

import android.content.Context;
import android.net.Uri;

import org.syvotor.http.request.Request;

public class OrderPayConfirmRequest extends Request {

    private String orderId;

    public OrderPayConfirmRequest(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected String getEndpoint() {
        // appendPath encodes the id as one segment, so id abc gives
        // /api/client/order/abc/pay-confirm.
        return Uri.EMPTY.buildUpon()
                .path("/api/client/order")
                .appendPath(orderId)
                .appendPath("pay-confirm")
                .build().toString();
    }
}
