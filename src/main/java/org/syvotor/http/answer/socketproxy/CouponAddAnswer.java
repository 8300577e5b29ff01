/*
 * Parses the proxy's reply to adding a coupon into a holder whose data is a raw Gson JsonObject;
 * the caller's success callback and the inherited status handling do the rest.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.syvotor.http.answer.Answer;
import org.syvotor.http.holder.BasicAnswerHolder;

public class CouponAddAnswer extends SocketProxyAnswer<JsonObject> {
    public CouponAddAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess) {
        super(context, onSuccess);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String response) {
        return jsonBuilders.getAdapter().fromJson(response, new TypeToken<BasicAnswerHolder<JsonObject>>() {}.getType());
    }
}
