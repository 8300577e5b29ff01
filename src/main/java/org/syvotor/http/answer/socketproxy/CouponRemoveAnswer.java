/*
 * Parses the proxy's reply to removing a coupon into a holder with raw JsonObject data; the
 * inherited handler calls the success callback on a successful status, then the complete callback
 * if one is set.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.syvotor.http.answer.Answer;
import org.syvotor.http.holder.BasicAnswerHolder;

public class CouponRemoveAnswer extends SocketProxyAnswer<JsonObject> {
    public CouponRemoveAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String response) {
        return jsonBuilders.getAdapter().fromJson(response, new TypeToken<BasicAnswerHolder<JsonObject>>() {}.getType());
    }
}
