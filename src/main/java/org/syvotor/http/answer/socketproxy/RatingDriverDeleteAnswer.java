/*
 * Parses the proxy's reply to deleting a driver rating into a holder with raw JsonObject data; the
 * dispatch to callbacks by status, followed by completion, comes from SocketProxyAnswer.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.syvotor.http.answer.Answer;
import org.syvotor.http.holder.BasicAnswerHolder;

public class RatingDriverDeleteAnswer extends SocketProxyAnswer<JsonObject> {
    public RatingDriverDeleteAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String response) {
        return jsonBuilders.getAdapter().fromJson(response, new TypeToken<BasicAnswerHolder<JsonObject>>() {}.getType());
    }
}
