/*
 * Deletes one saved card by its numeric id, which goes into the path of a DELETE request.
 */
package org.syvotor.http.request.card;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;

import org.syvotor.http.request.Request;

public class CardRemoveRequest extends Request {

    private int id;

    public CardRemoveRequest(Context context, int id) {
        super(context);
        this.id = id;
    }

    @Override
    protected String getEndpoint() {
        // The id is read here, not at construction, so for id 42 the builder yields
        // /api/client/card/42.
        return Uri.EMPTY.buildUpon()
                .path("/api/client/card")
                .appendPath(String.valueOf(id))
                .build().toString();
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.DELETE;
    }
}
