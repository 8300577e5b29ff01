/*
 * Parses a logout reply into a raw JsonObject with no status check, leaving its handling to
 * subclasses.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.google.gson.JsonObject;

import org.syvotor.JsonBuilders;

public abstract class LogoutAnswer extends Answer<JsonObject> {
    public LogoutAnswer(Context context) {
        super(context);
    }

    @Override
    public JsonObject parser(String s) {
        return JsonBuilders.getInstance().getAdapter().fromJson(s, JsonObject.class);
    }
}
