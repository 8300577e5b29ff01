/*
 * Handles the reply to an unregister request. A successful reply sets the loggedIn flag to false
 * in the private "loginPrefs" preferences. After that the base onSuccess runs for every reply,
 * with the OnSuccess and OnComplete callbacks given to the constructor.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.syvotor.http.holder.BasicAnswerHolder;

public class UnregisterAnswer extends SocketProxyAnswer<JsonObject> {

    public UnregisterAnswer(Context context,
                            OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess,
                            OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String data) {
        final Type type = new TypeToken<BasicAnswerHolder<JsonObject>>() {}.getType();
        return jsonBuilders.getAdapter().fromJson(data, type);
    }

    @Override
    public void onSuccess(BasicAnswerHolder<JsonObject> result) {
        if (result.isSuccess()) {
            SharedPreferences loginPref = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = loginPref.edit();
            edit.putBoolean("loggedIn", false);
            // apply updates the in-memory preferences at once and writes them to disk
            // asynchronously.
            edit.apply();
        }
        // Called outside the if, so failed replies still reach the base handler.
        super.onSuccess(result);
    }

}
