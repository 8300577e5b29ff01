/*
 * Parses the reply that carries the user's info and, on a successful reply, copies that info onto
 * the shared client before the base success handling runs. The two constructors pass either an
 * OnSuccess callback alone or both OnSuccess and OnComplete to the base class.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.UserInfoData;

public class UserInfoGetAnswer extends SocketProxyAnswer<UserInfoData> {

    public UserInfoGetAnswer(Context context, OnSuccess<BasicAnswerHolder<UserInfoData>> onSuccess) {
        super(context, onSuccess);
    }

    public UserInfoGetAnswer(Context context, OnSuccess<BasicAnswerHolder<UserInfoData>> onSuccess, OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<UserInfoData> parser(String data) {
        final Type type = new TypeToken<BasicAnswerHolder<UserInfoData>>() {}.getType();
        return jsonBuilders.getAdapter().fromJson(data, type);
    }

    @Override
    public void onSuccess(BasicAnswerHolder<UserInfoData> result) {
        // The client's user info is replaced before the base handler runs, so anything it
        // triggers sees the new info.
        if (result.isSuccess()) {
            client.setUserInfo(result.getData().getUserInfo());
        }
        // Runs for failed replies too, which leave the client's user info unchanged.
        super.onSuccess(result);
    }

}
