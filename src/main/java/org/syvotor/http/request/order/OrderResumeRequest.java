/*
 * Requests /api/client/order/resume with a GET. It takes no arguments beyond the context, so every
 * instance builds the same endpoint and sends no order data of its own.
 */
package org.syvotor.http.request.order;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;

import org.syvotor.http.request.Request;

public class OrderResumeRequest extends Request {

    public OrderResumeRequest(Context context) {
        super(context);
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.GET;
    }

    @Override
    protected String getEndpoint() {
        Uri.Builder builder = Uri.EMPTY.buildUpon()
                .path("/api/client/order")
                .appendPath("resume");
        return builder.build().toString();
    }
}
