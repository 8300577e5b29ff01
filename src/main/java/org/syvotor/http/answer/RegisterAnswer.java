/*
 * Handles a registration reply by showing either a password-sent message or a waiting message.
 * This onSuccess does not call super, so a failed status shows no message from BasicAnswer.
 * Request errors still go through BasicAnswer.onError.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.syvotor.ErrorMessages;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.http.holder.BasicAnswerHolder;

public abstract class RegisterAnswer extends BasicAnswer<JsonObject> {
    public RegisterAnswer(Context context) {
        super(context);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String json) {
        return jsonBuilders.getAdapter().fromJson(json, new TypeToken<BasicAnswerHolder<JsonObject>>(){}.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<JsonObject> jsonObjectBasicAnswerHolder) {
        if (jsonObjectBasicAnswerHolder.isSuccess()) {
            // A positive value means the user must wait. For example, 120 is formatted by
            // formatMinutes into the penalty text, while 0 or less selects the password-sent
            // message.
            int seconds = JsonFunctions.getInt(jsonObjectBasicAnswerHolder.getData(), "nextAttempt");
            String message = seconds > 0 ? getContext().getString(R.string.msg_register_penalty, Functions.getInstance().formatMinutes(seconds))
                    : getContext().getString(R.string.msg_password_sent);
            ErrorMessages.showErrorMessage(getContext(), message);
        }
    }
}
