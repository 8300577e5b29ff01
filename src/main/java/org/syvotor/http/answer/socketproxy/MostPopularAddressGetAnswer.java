/*
 * Parses the reply that lists the most popular addresses and marks every returned address as an
 * establishment before the answer is returned. onError is overridden with an empty body and does
 * not call super, so the base error handling never runs for this request.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.MostPopularAddressData;

public class MostPopularAddressGetAnswer extends SocketProxyAnswer<MostPopularAddressData> {

    public MostPopularAddressGetAnswer(Context context,
                                       OnSuccess<BasicAnswerHolder<MostPopularAddressData>> onSuccess) {
        super(context, onSuccess);
    }

    @Override
    public BasicAnswerHolder<MostPopularAddressData> parser(String data) {
        final Type type = new TypeToken<BasicAnswerHolder<MostPopularAddressData>>() {
        }.getType();
        BasicAnswerHolder<MostPopularAddressData> answer = jsonBuilders.getAdapter(getContext()).fromJson(data, type);
        // Flags are set only on successful answers; unsuccessful ones are returned exactly as
        // parsed.
        if (answer.isSuccess()) {
            answer.getData().getMostPopularAddress().forEach(address -> {
                address.setEstablishment(true);
            });
        }
        return answer;
    }

    @Override
    public void onError(Throwable error) {
    }
}
