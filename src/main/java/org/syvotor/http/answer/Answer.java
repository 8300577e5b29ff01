/*
 * Base for typed HTTP response handlers: subclasses override parser to turn the response body into
 * T and onSuccess to receive that T, and both are inherited from HttpAnswer. Every constructor
 * chains down to the context-only one, which sets the JSON builder and the client. Subclasses can
 * therefore use both fields in parser and in their callbacks. The three callback fields stay null
 * unless a longer constructor or a subclass sets them.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.prilevel.androidtools.network.HttpAnswer;

import io.reactivex.rxjava3.disposables.Disposable;

import org.syvotor.JsonBuilders;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.holder.ClientHolder;

public abstract class Answer<T> extends HttpAnswer<T> {

    public interface OnSuccess<T> {
        void onSuccess(T result);
    }

    public interface OnComplete {
        void onComplete();
    }

    public interface OnError {
        void onError();
    }

    protected Context context;
    protected JsonBuilders jsonBuilders;
    protected ClientHolder client;
    protected OnSuccess<T> onSuccess;
    protected OnComplete onComplete;
    protected OnError onError;

    public Context getContext() {
        return context;
    }

    public JsonBuilders getJsonBuilders() {
        return jsonBuilders;
    }

    public ClientHolder getClient() {
        return client;
    }

    public OnSuccess<T> getOnSuccess() {
        return onSuccess;
    }

    public OnComplete getOnComplete() {
        return onComplete;
    }

    public OnError getOnError() {
        return onError;
    }

    /**
     * Reads the builder singleton and the client from StaticVariables once, at construction, so
     * this instance keeps the references it got then.
     */
    public Answer(Context context) {
        this.context = context;
        this.jsonBuilders = JsonBuilders.getInstance();
        this.client = StaticVariables.getClient();
    }

    public Answer(Context context, OnSuccess<T> onSuccess) {
        this(context);
        this.onSuccess = onSuccess;
    }

    public Answer(Context context, OnSuccess<T> onSuccess, OnComplete onComplete) {
        this(context, onSuccess);
        this.onComplete = onComplete;
    }

    /**
     * Chains through the two-argument constructor and then sets onComplete itself, which gives the
     * same result as chaining through the three-argument one.
     */
    public Answer(Context context, OnSuccess<T> onSuccess, OnComplete onComplete, OnError onError) {
        this(context, onSuccess);
        this.onComplete = onComplete;
        this.onError = onError;
    }

    /**
     * The default does nothing, so a subclass that does not override onError shows no message on
     * failure.
     */
    @Override
    public void onError(Throwable throwable) {

    }

    /**
     * Empty, so the Disposable is not kept and this class cannot cancel its own request.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }
}
