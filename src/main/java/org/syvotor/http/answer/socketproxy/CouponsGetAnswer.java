/*
 * Parses the proxy's coupons reply into a CouponsData holder with the shared Gson adapter; the
 * inherited handler chooses the success or error callback by status and calls the complete
 * callback afterwards.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.syvotor.http.answer.Answer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.CouponsData;

public class CouponsGetAnswer extends SocketProxyAnswer<CouponsData> {
    public CouponsGetAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<CouponsData>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<CouponsData> parser(String response) {
        return jsonBuilders.getAdapter().fromJson(response, new TypeToken<BasicAnswerHolder<CouponsData>>() {}.getType());
    }
}
