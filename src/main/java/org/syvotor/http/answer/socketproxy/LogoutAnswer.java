/*
 * Parses the server's reply to a logout request into a BasicAnswerHolder wrapping a raw JSON
 * object. Handling of the result is left to the base class and the OnSuccess callback passed to
 * the constructor.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.syvotor.http.holder.BasicAnswerHolder;

public class LogoutAnswer extends SocketProxyAnswer<JsonObject> {

    public LogoutAnswer(Context context,
                        OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess) {
        super(context, onSuccess);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String data) {
        // The anonymous TypeToken subclass keeps the full generic type for Gson.
        final Type type = new TypeToken<BasicAnswerHolder<JsonObject>>() {
        }.getType();
        return jsonBuilders.getAdapter().fromJson(data, type);
    }

}
