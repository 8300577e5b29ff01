/*
 * Applies one config flag sent by the proxy: on a successful reply the name and boolean status are
 * read from the content object and rewritten into the local config table, and the in-memory
 * Configs are then reloaded from that table.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.syvotor.Configs;
import org.syvotor.db.MainDBAdapter;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;

public class ConfigStatusAnswer extends SocketProxyAnswer<ContentHolder<JsonObject>> {
    public ConfigStatusAnswer(Context context) {
        super(context);
    }

    @Override
    public BasicAnswerHolder<ContentHolder<JsonObject>> parser(String response) {
        return jsonBuilders.getAdapter().fromJson(response, new TypeToken<BasicAnswerHolder<ContentHolder<JsonObject>>>() {}.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<ContentHolder<JsonObject>> response) {
        if (response.isSuccess()) {
            JsonObject json = response.getData().getContent();
            writeToDB(JsonFunctions.getString(json, "name"), JsonFunctions.getBoolean(json, "status"));
        }
        super.onSuccess(response);
    }

    private void writeToDB(String name, boolean status) {
        MainDBAdapter dbAdapter = MainDBAdapter.getInstance(context);
        // Deleting first keeps one record per name; the flag is stored as the text "1" for true
        // and "0" for false.
        dbAdapter.deleteRecordConfig(name);
        dbAdapter.createRecordConfig(name, status ? "1" : "0");
        // Reloading after the write makes Configs reflect the new value at once.
        Configs.getInstance().load(dbAdapter);
    }
}
