/*
 * Handles an unregister reply parsed into a BasicAnswerHolder of raw JSON. On success it clears
 * the stored login flag. It then passes the reply to SocketProxyAnswer's own onSuccess for both
 * outcomes.
 */
package org.syvotor.http.answer;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.syvotor.http.answer.socketproxy.SocketProxyAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;

public class UnregisterAnswer extends SocketProxyAnswer<JsonObject> {
    public UnregisterAnswer(Context context, OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess, OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String json) {
        return jsonBuilders.getAdapter().fromJson(json, new TypeToken<BasicAnswerHolder<JsonObject>>(){}.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<JsonObject> jsonObjectBasicAnswerHolder) {
        if (jsonObjectBasicAnswerHolder.isSuccess()) {
            // After a successful unregister, the loggedIn flag in "loginPrefs" is cleared.
            SharedPreferences.Editor editor = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit();
            editor.putBoolean("loggedIn", false);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
        // Runs after the flag is cleared, so anything the parent triggers already reads loggedIn
        // as false.
        super.onSuccess(jsonObjectBasicAnswerHolder);
    }
}
