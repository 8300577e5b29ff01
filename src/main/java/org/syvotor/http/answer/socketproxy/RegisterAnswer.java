/*
 * Handles the reply to a registration request. On success it builds a message from
 * msg_password_sent and shows it; unsuccessful replies show nothing here. The class is abstract,
 * so only subclasses of it can be created.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.syvotor.ErrorMessages;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.http.holder.BasicAnswerHolder;

public abstract class RegisterAnswer extends SocketProxyAnswer<JsonObject> {

    public RegisterAnswer(Context context) {
        super(context);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String data) {
        final Type type = new TypeToken<BasicAnswerHolder<JsonObject>>() {
        }.getType();
        return jsonBuilders.getAdapter().fromJson(data, type);
    }

    @Override
    public void onSuccess(BasicAnswerHolder<JsonObject> result) {
        if (result.isSuccess()) {
            String message = context.getString(R.string.msg_password_sent);
            // nextAttempt is passed to formatMinutes, so it is taken as minutes; zero or a
            // negative value adds nothing, while 5 appends msg_register_penalty filled with
            // formatMinutes(5).
            int nextAttempt = JsonFunctions.getInt(result.getData(), "nextAttempt");
            if (nextAttempt > 0) {
                message = message + " " + context.getString(R.string.msg_register_penalty, Functions.getInstance().formatMinutes(nextAttempt));
            }
            // The combined message goes through the error-message display even though the request
            // succeeded.
            ErrorMessages.showErrorMessage(context, message);
        }
    }

}
