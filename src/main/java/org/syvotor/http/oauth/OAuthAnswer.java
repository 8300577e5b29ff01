/*
 * Handles the outcome of an OAuth login. On success it logs the login, subscribes the device to
 * the "client" push topic and sends the current Firebase token to the server. On any error it logs
 * a failed login and shows the bad username or password message.
 */
package org.syvotor.http.oauth;

import android.content.Context;

import com.prilevel.androidtools.Answers;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.rxjava3.disposables.Disposable;

import org.syvotor.ErrorCodes;
import org.syvotor.ErrorMessages;
import org.syvotor.android.Functions;
import org.syvotor.http.answer.IgnoreAnswer;
import org.syvotor.http.request.UpdateFcmTokenRequest;

public abstract class OAuthAnswer extends com.prilevel.androidtools.network.OAuthAnswer
{
    private Context context;

    public OAuthAnswer(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Left empty, so the subscription handle is never kept and the call cannot be disposed from
     * here.
     */
    @Override
    public void onSubscribe(Disposable d)
    {
        //nothing
    }

    @Override
    public void onSuccess(OAuthResponse response)
    {
        Answers.logLogin(context, true);
        FirebaseMessaging.getInstance().subscribeToTopic("client");
        // The token update runs on its own thread so this callback returns at once, and an
        // IgnoreAnswer is passed as the reply handler.
        new Thread(() -> HttpHelper.getInstance().call(context, new UpdateFcmTokenRequest(context, Functions.getInstance().getFirebaseToken()), new IgnoreAnswer(context))).start();
    }

    @Override
    public void onError(Throwable e)
    {
        // Every error, whatever its cause, is reported to the user as BAD_USERNAME_PASSWORD.
        Answers.logLogin(context, false);
        ErrorMessages.showErrorMessage(context, ErrorCodes.BAD_USERNAME_PASSWORD);
    }
}
