/*
 * Parses the reply to a token update into a BasicAnswerHolder wrapping a JSON object, with error
 * display turned off for this request.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.syvotor.http.holder.BasicAnswerHolder;

public class UpdateTokenAnswer extends SocketProxyAnswer<JsonObject> {

    public UpdateTokenAnswer(Context context) {
        super(context);
        // Assigned after super so it overrides whatever value the base constructor leaves in
        // isShowError.
        isShowError = false;
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String data) {
        final Type type = new TypeToken<BasicAnswerHolder<JsonObject>>() {
        }.getType();
        return jsonBuilders.getAdapter().fromJson(data, type);
    }

}
