package com.prilevel.androidtools.network;

import com.prilevel.androidtools.oauth2.OAuthResponse;

import io.reactivex.rxjava3.core.SingleObserver;

/**
 * Receiver of an OAuth token request: onSuccess(OAuthResponse) or onError(Throwable) on the main
 * thread.
 */
public abstract class OAuthAnswer implements SingleObserver<OAuthResponse> {
}
