/*
 * Parses a pay-confirmation reply into a BasicAnswerHolder with untyped JsonObject data, taking
 * only success and completion callbacks. Its parsing matches OrderCancelAnswer.
 */
package org.syvotor.http.answer.socketproxy.order;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.syvotor.http.answer.Answer;
import org.syvotor.http.answer.socketproxy.SocketProxyAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;

public class OrderPayConfirmAnswer extends SocketProxyAnswer<JsonObject>
{
    public OrderPayConfirmAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess, Answer.OnComplete onComplete)
    {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String body)
    {
        // Without the TypeToken subclass Gson would not know the data type and would not build it
        // as a JsonObject.
        return jsonBuilders.getAdapter().fromJson(body, new TypeToken<BasicAnswerHolder<JsonObject>>() {}.getType());
    }
}
