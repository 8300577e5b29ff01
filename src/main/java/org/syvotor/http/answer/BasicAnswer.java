/*
 * Handles replies wrapped in a BasicAnswerHolder and shows user-facing messages when a request
 * succeeds but reports failure, and when the request itself fails. Subclasses supply parser and
 * may extend onSuccess. An onSuccess override that does not call super loses the status-based
 * message. Nothing here calls the OnSuccess, OnComplete or OnError fields, so any subclass that
 * needs them must call them itself.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.prilevel.androidtools.exceptions.UnsupportedVersionException;
import com.prilevel.androidtools.oauth2.OAuthException;

import io.reactivex.rxjava3.disposables.Disposable;

import org.syvotor.ErrorCodes;
import org.syvotor.ErrorMessages;
import org.syvotor.http.holder.BasicAnswerHolder;

public abstract class BasicAnswer<T> extends Answer<BasicAnswerHolder<T>> {

    /**
     * Defaults to true and has no setter, so only a subclass can turn it off by assigning this
     * protected field.
     */
    protected boolean isShowError = true;

    public BasicAnswer(Context context) {
        super(context);
    }

    public BasicAnswer(Context context, OnSuccess<BasicAnswerHolder<T>> onSuccess) {
        super(context, onSuccess);
    }

    public BasicAnswer(Context context, OnSuccess<BasicAnswerHolder<T>> onSuccess, OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    public BasicAnswer(Context context, OnSuccess<BasicAnswerHolder<T>> onSuccess, OnComplete onComplete, OnError onError) {
        super(context, onSuccess, onComplete, onError);
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    public boolean isShowError() {
        return isShowError;
    }

    @Override
    public void onSuccess(BasicAnswerHolder<T> basicAnswer) {
        // The holder's status code picks the message. A successful holder shows nothing, and a
        // failed one stays silent when isShowError is false.
        if (!basicAnswer.isSuccess() && isShowError) {
            ErrorMessages.showErrorMessage(context, basicAnswer.getStatus());
        }
    }

    /**
     * OAuthException and UnsupportedVersionException messages show even when isShowError is false.
     * Other throwables show ErrorCodes.SERVER only when it is true.
     */
    @Override
    public void onError(Throwable e) {
        if (e instanceof OAuthException) {
            ErrorMessages.showErrorMessage(context, ErrorMessages.OAUTH);
        } else if (e instanceof UnsupportedVersionException) {
            ErrorMessages.showErrorMessage(getContext(), ErrorCodes.VERSION_TO_OLD);
        } else if (isShowError) {
            ErrorMessages.showErrorMessage(context, ErrorCodes.SERVER);
        }
    }
}
