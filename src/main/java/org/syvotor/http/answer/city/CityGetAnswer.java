/*
 * Reads a city reply from the proxy: the parser hands the raw string to the shared Gson adapter,
 * and the inherited handler then acts on the parsed holder's success status.
 */
package org.syvotor.http.answer.city;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.syvotor.android.holder.CityHolder;
import org.syvotor.http.answer.socketproxy.SocketProxyAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;

public class CityGetAnswer extends SocketProxyAnswer<ContentHolder<CityHolder>> {
    public CityGetAnswer(Context context) {
        super(context);
    }

    @Override
    public BasicAnswerHolder<ContentHolder<CityHolder>> parser(String response) {
        return jsonBuilders.getAdapter().fromJson(response, new TypeToken<BasicAnswerHolder<ContentHolder<CityHolder>>>() {}.getType());
    }
}
