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
        // The base handler runs before the client's user info is replaced. Anything it triggers
        // still sees the previous info.
        super.onSuccess(result);
        if (result.isSuccess()) {
            client.setUserInfo(result.getData().getUserInfo());
        }
    }

}
