/*
 * Registers a payment card with the server by sending it to a fixed card endpoint, using whatever
 * HTTP method the base request defaults to.
 */
package org.syvotor.http.request.card;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.fenlalio.mobilepaymentssdk.holder.PaymentCardHolder;

import org.syvotor.http.request.Request;

public class CardCreateRequest extends Request {

    private PaymentCardHolder card;

    public CardCreateRequest(Context context, PaymentCardHolder card) {
        super(context);
        this.card = card;
    }

    @Override
    protected String getEndpoint() {
        return Uri.EMPTY.buildUpon()
                .path("/api/client/card")
                .appendPath("mypos")
                .build().toString();
    }

    @Override
    protected JsonObject getJson() {
        JsonObject object = super.getJson();
        object.addProperty("event", "CardCreate");
        // The shared adapter turns the card into a JSON tree, so the card object's serialized
        // shape decides what arrives under data.
        object.add("data", jsonBuilders.getAdapter().toJsonTree(card));
        return object;
    }
}
