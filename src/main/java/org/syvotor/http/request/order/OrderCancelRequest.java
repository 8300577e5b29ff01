/*
 * Cancels an order with a PUT whose meaning sits entirely in the path: the order id, then cancel,
 * then the order's status value and the chosen cancel reason's id.
 */
package org.syvotor.http.request.order;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;

import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.http.request.Request;

public class OrderCancelRequest extends Request {

    private OrderHolder order;

    public OrderCancelRequest(Context context, OrderHolder order) {
        super(context);
        this.order = order;
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.PUT;
    }

    @Override
    protected String getEndpoint() {
        // Values are read from the holder when the endpoint is built, so the status and reason the
        // order holds at that moment are what is sent. An unset cancel reason throws here.
        return Uri.EMPTY.buildUpon()
                .path("/api/client/order")
                .appendPath(order.getId())
                .appendPath("cancel")
                .appendPath(String.valueOf(order.getStatus().get()))
                .appendPath(String.valueOf(order.getCancelReason().getId()))
                .build().toString();
    }
}
