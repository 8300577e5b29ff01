/*
 * Base for replies that carry static startup data: on a successful status the data object is
 * handed to InitializeHelper together with the global client, and a failed initialization changes
 * the response status to 1.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.syvotor.android.StaticVariables;
import org.syvotor.android.helper.InitializeHelper;
import org.syvotor.http.holder.BasicAnswerHolder;

public abstract class StaticDataGetAnswer extends SocketProxyAnswer<JsonObject> {
    public StaticDataGetAnswer(Context context) {
        super(context);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String response) {
        return jsonBuilders.getAdapter().fromJson(response, new TypeToken<BasicAnswerHolder<JsonObject>>() {}.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<JsonObject> response) {
        if (response.isSuccess()) {
            if (!new InitializeHelper(context, StaticVariables.getClient(), response.getData()).initialize()) {
                response.setStatus(1);
            }
        }
    }
}
