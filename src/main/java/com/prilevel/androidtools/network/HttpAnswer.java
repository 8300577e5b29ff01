/*
 * A subclass implements parser plus SingleObserver's onSubscribe, onSuccess and onError; in an
 * asynchronous call, an exception thrown by parser reaches onError.
 */
package com.prilevel.androidtools.network;

import io.reactivex.rxjava3.core.SingleObserver;

/**
 * Receiver of an HttpHelper call: parser turns the 2xx body into T off the main thread, then
 * onSuccess(T) or onError(Throwable) runs on the main thread.
 */
public abstract class HttpAnswer<T> implements SingleObserver<T> {
    public abstract T parser(String body);
}
