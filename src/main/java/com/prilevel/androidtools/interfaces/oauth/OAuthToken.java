/*
 * When getToken returns null, no Authorization header is sent, and a 401 then fails at once
 * without any refresh.
 */
package com.prilevel.androidtools.interfaces.oauth;

import com.prilevel.androidtools.oauth2.Token;

/**
 * A request that carries an OAuth token: HttpHelper sends it as a bearer token, and an OAuth
 * request of this kind is a refresh of that token.
 */
public interface OAuthToken {
    Token getToken();

    String getUrl();
}
