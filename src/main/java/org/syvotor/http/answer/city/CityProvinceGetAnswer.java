/*
 * Parses a city-province reply from the proxy into a content holder with the shared Gson adapter;
 * all callback handling is inherited from SocketProxyAnswer.
 */
package org.syvotor.http.answer.city;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.syvotor.android.holder.CityProvinceHolder;
import org.syvotor.http.answer.socketproxy.SocketProxyAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;

public class CityProvinceGetAnswer extends SocketProxyAnswer<ContentHolder<CityProvinceHolder>> {
    public CityProvinceGetAnswer(Context context) {
        super(context);
    }

    @Override
    public BasicAnswerHolder<ContentHolder<CityProvinceHolder>> parser(String response) {
        // The anonymous TypeToken subclass keeps the nested generic types that erasure would
        // otherwise drop, so Gson can build the right holder.
        return jsonBuilders.getAdapter().fromJson(response, new TypeToken<BasicAnswerHolder<ContentHolder<CityProvinceHolder>>>() {}.getType());
    }
}
