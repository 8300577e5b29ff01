/*
 * Turns the JSON body of an order-cancel reply into a BasicAnswerHolder whose data stays an
 * untyped Gson JsonObject. Only success and completion callbacks are passed on to
 * SocketProxyAnswer.
 */
package org.syvotor.http.answer.socketproxy.order;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.syvotor.http.answer.Answer;
import org.syvotor.http.answer.socketproxy.SocketProxyAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;

public class OrderCancelAnswer extends SocketProxyAnswer<JsonObject>
{
    public OrderCancelAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess, Answer.OnComplete onComplete)
    {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String body)
    {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson fills data as a
        // JsonObject instead of losing the type argument to erasure.
        return jsonBuilders.getAdapter().fromJson(body, new TypeToken<BasicAnswerHolder<JsonObject>>() {}.getType());
    }
}
