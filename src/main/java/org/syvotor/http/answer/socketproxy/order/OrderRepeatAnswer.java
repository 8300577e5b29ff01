/*
 * Parses a repeat-order reply into OrderRepeatData. Before passing the result on, it marks any
 * reply without an order id as failed.
 */
package org.syvotor.http.answer.socketproxy.order;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import org.syvotor.http.answer.Answer;
import org.syvotor.http.answer.socketproxy.SocketProxyAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.order.OrderRepeatData;

public class OrderRepeatAnswer extends SocketProxyAnswer<OrderRepeatData>
{
    public OrderRepeatAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<OrderRepeatData>> onSuccess, Answer.OnComplete onComplete, Answer.OnError onError)
    {
        super(context, onSuccess, onComplete, onError);
    }

    @Override
    public BasicAnswerHolder<OrderRepeatData> parser(String body)
    {
        return jsonBuilders.getAdapter().fromJson(body, new TypeToken<BasicAnswerHolder<OrderRepeatData>>() {}.getType());
    }

    /**
     * Forces status 1 when the server status is not 0 or the order id is null or empty, so
     * isSuccess is false for whoever receives it. For example, status 0 with orderId "" becomes
     * status 1. When the status is already non-zero, the data is not read at all.
     */
    @Override
    public void onSuccess(BasicAnswerHolder<OrderRepeatData> data)
    {
        if(!data.isSuccess() || TextUtils.isEmpty(data.getData().getOrderId()))
            data.setStatus(1);
        super.onSuccess(data);
    }
}
