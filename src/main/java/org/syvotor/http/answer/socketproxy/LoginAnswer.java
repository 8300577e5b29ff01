/*
 * Handles the server's reply to a login request by parsing the raw text into a BasicAnswerHolder
 * that wraps a JSON object. On success the session and the user info are stored on the shared
 * client, and then written to the local database. Failed replies and errors are both logged as
 * failed logins. The class is abstract, so only subclasses of it can be created.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.prilevel.androidtools.Answers;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.syvotor.android.helper.InitializeHelper;
import org.syvotor.android.holder.SessionHolder;
import org.syvotor.android.holder.UserInfoHolder;
import org.syvotor.db.MainDBAdapter;
import org.syvotor.http.holder.BasicAnswerHolder;

public abstract class LoginAnswer extends SocketProxyAnswer<JsonObject> {

    public LoginAnswer(Context context) {
        super(context);
    }

    @Override
    public BasicAnswerHolder<JsonObject> parser(String data) {
        final Type type = new TypeToken<BasicAnswerHolder<JsonObject>>() {
        }.getType();
        return _jsonBuilders.getAdapter().fromJson(data, type);
    }

    @Override
    public void onSuccess(BasicAnswerHolder<JsonObject> result) {
        if (result.isSuccess()) {
            Answers.logLogin(getContext(), true);
            // Subscribing to the "client" topic lets this device receive Firebase messages sent to
            // that topic.
            FirebaseMessaging.getInstance().subscribeToTopic("client");
            _client.setSession(getSession(result));
            _client.setUserInfo(new InitializeHelper(getContext(), _client, result.getData()).getUserInfo());
            // Runs last because it passes the session and user info that were just stored on
            // _client.
            writeToDBUser(_client.getUserInfo(), _client.getSession());
        } else {
            Answers.logLogin(getContext(), false);
        }

    }

    @Override
    public void onError(Throwable throwable) {
        // The base error handling runs before the failed login is logged.
        super.onError(throwable);
        Answers.logLogin(getContext(), false);
    }

    private SessionHolder getSession(BasicAnswerHolder<JsonObject> result) {
        // Reads the nested "session" object from the reply data, then its "session" string, so id
        // and expiry stay at their SessionHolder defaults (-1 and 0).
        JsonObject session = JsonFunctions.getJsonObject(result.getData(), "session");
        return new SessionHolder(JsonFunctions.getString(session, "session"));
    }


    private void writeToDBUser(UserInfoHolder userInfoHolder, SessionHolder session) {
        // Stores the user id, the client's phone and the session string together as one user
        // record.
        MainDBAdapter.getInstance(_context).createUser(userInfoHolder.getId(), _client.getPhone(), session.getSession());
    }

}
