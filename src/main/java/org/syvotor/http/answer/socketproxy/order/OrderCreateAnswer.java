/*
 * Parses an order-create reply into a BasicAnswerHolder carrying OrderCreateData. Unlike the
 * cancel answer, it also passes an OnError callback on to SocketProxyAnswer.
 */
package org.syvotor.http.answer.socketproxy.order;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.syvotor.http.answer.Answer;
import org.syvotor.http.answer.socketproxy.SocketProxyAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.order.OrderCreateData;

public class OrderCreateAnswer extends SocketProxyAnswer<OrderCreateData>
{
    public OrderCreateAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<OrderCreateData>> onSuccess, Answer.OnComplete onComplete, Answer.OnError onError)
    {
        super(context, onSuccess, onComplete, onError);
    }

    @Override
    public BasicAnswerHolder<OrderCreateData> parser(String body)
    {
        // Gson maps the reply's data object onto OrderCreateData's orderId and orderStatus fields,
        // and the TypeToken keeps the generic argument.
        return jsonBuilders.getAdapter().fromJson(body, new TypeToken<BasicAnswerHolder<OrderCreateData>>() {}.getType());
    }
}
