/*
 * Fetches the user's profile and parses it directly into a UserInfoHolder, with no status wrapper.
 * It stores the profile on the shared client before notifying the optional callbacks. Each
 * callback is checked for null before it is called, and onComplete runs last on both the success
 * and the error path.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.prilevel.androidtools.oauth2.OAuthException;

import org.syvotor.ErrorCodes;
import org.syvotor.ErrorMessages;
import org.syvotor.android.holder.UserInfoHolder;

public class UserinfoAnswer extends Answer<UserInfoHolder> {

    /**
     * Sets onSuccess itself instead of calling Answer's two-argument constructor, with the same
     * effect.
     */
    public UserinfoAnswer(Context context, OnSuccess<UserInfoHolder> onSuccess) {
        super(context);
        this.onSuccess = onSuccess;
    }

    public UserinfoAnswer(Context context, OnSuccess<UserInfoHolder> onSuccess, OnComplete onComplete) {
        this(context, onSuccess);
        this.onComplete = onComplete;
    }

    @Override
    public UserInfoHolder parser(String json) {
        return jsonBuilders.getAdapter().fromJson(json, UserInfoHolder.class);
    }

    @Override
    public void onSuccess(UserInfoHolder userInfoHolder) {
        // The client is updated before the callbacks run, so they can read the new info from it. A
        // null parse is passed to setUserInfo as well.
        client.setUserInfo(userInfoHolder);

        if (onSuccess != null) {
            onSuccess.onSuccess(userInfoHolder);
        }
        // onComplete always runs after onSuccess.
        if (onComplete != null) {
            onComplete.onComplete();
        }
    }

    /**
     * The error path also calls onComplete, so onComplete runs after both success and failure.
     * OAuthException shows ErrorMessages.OAUTH, anything else ErrorCodes.SERVER.
     */
    @Override
    public void onError(Throwable throwable) {
        ErrorMessages.showErrorMessage(context, throwable instanceof OAuthException ? ErrorMessages.OAUTH : ErrorCodes.SERVER);
        if (onComplete != null) {
            onComplete.onComplete();
        }
    }

}
