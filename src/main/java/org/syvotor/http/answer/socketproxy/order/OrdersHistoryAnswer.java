/*
 * Parses an order-history reply whose data is a ContentHolder wrapping a list of
 * OrderHistoryHolder entries. Success and completion callbacks go to SocketProxyAnswer.
 */
package org.syvotor.http.answer.socketproxy.order;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.syvotor.android.holder.order.OrderHistoryHolder;
import org.syvotor.http.answer.Answer;
import org.syvotor.http.answer.socketproxy.SocketProxyAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;

public class OrdersHistoryAnswer extends SocketProxyAnswer<ContentHolder<List<OrderHistoryHolder>>>
{
    public OrdersHistoryAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<ContentHolder<List<OrderHistoryHolder>>>> onSuccess,
                               Answer.OnComplete onComplete)
    {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<ContentHolder<List<OrderHistoryHolder>>> parser(String body)
    {
        // The nested TypeToken lets Gson build each list element as an OrderHistoryHolder. Without
        // it, the items would come back as generic maps instead of typed holders.
        return jsonBuilders.getAdapter().fromJson(body,
                new TypeToken<BasicAnswerHolder<ContentHolder<List<OrderHistoryHolder>>>>() {}.getType());
    }
}
