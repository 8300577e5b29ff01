/*
 * Fetches the order history with a GET, always for the BOTH history mode.
 */
package org.syvotor.http.request.order;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;

import org.syvotor.constants.EnumConstants;
import org.syvotor.http.request.Request;

public class OrderHistoryRequest extends Request {

    public OrderHistoryRequest(Context context) {
        super(context);
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.GET;
    }

    @Override
    protected String getEndpoint() {
        // BOTH lowercased gives the fixed path /api/client/order/history/both. No paging or filter
        // parameters are added, so every instance asks for the same list.
        Uri.Builder builder = Uri.EMPTY.buildUpon()
                .path("/api/client/order")
                .appendPath("history")
                .appendPath(EnumConstants.HISTORY_MODE.BOTH.name().toLowerCase());
        return builder.build().toString();
    }
}
