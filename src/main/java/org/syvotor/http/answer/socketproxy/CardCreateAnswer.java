/*
 * Handles the proxy's reply to creating a payment card: Gson parses the reply, and on a successful
 * status the returned card is stored on the client's user info before the inherited handler runs
 * the caller's callbacks.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.syvotor.http.answer.Answer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.PaymentCardData;

public class CardCreateAnswer extends SocketProxyAnswer<PaymentCardData> {
    public CardCreateAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<PaymentCardData>> onSuccess) {
        super(context, onSuccess);
    }

    public CardCreateAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<PaymentCardData>> onSuccess, Answer.OnComplete onComplete, Answer.OnError onError) {
        super(context, onSuccess, onComplete, onError);
    }

    @Override
    public BasicAnswerHolder<PaymentCardData> parser(String response) {
        return jsonBuilders.getAdapter().fromJson(response, new TypeToken<BasicAnswerHolder<PaymentCardData>>() {}.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<PaymentCardData> response) {
        // The card is stored before super.onSuccess so the success and complete callbacks already
        // see it; a failed status leaves the current card unchanged.
        if (response.isSuccess()) {
            client.getUserInfo().setCard(response.getData().getCard());
        }
        super.onSuccess(response);
    }
}
