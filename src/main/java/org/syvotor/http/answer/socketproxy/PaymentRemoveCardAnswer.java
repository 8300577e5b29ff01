/*
 * Handles the proxy's reply to removing the payment card: Gson parses it, and on a successful
 * status the card is cleared both from private preferences and from the client's in-memory user
 * info.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.syvotor.android.controller.PrivatePreferencesController;
import org.syvotor.http.answer.Answer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.PaymentCardData;

public class PaymentRemoveCardAnswer extends SocketProxyAnswer<PaymentCardData> {
    public PaymentRemoveCardAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<PaymentCardData>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<PaymentCardData> parser(String response) {
        return jsonBuilders.getAdapter().fromJson(response, new TypeToken<BasicAnswerHolder<PaymentCardData>>() {}.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<PaymentCardData> response) {
        // Both copies are cleared before super.onSuccess, so the callbacks it runs already see no
        // card; on a failed status nothing is cleared.
        if (response.isSuccess()) {
            new PrivatePreferencesController(context).removeUserCard();
            client.getUserInfo().setCard(null);
        }
        super.onSuccess(response);
    }
}
