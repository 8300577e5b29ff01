/*
 * Gson fills the four fields from the token endpoint's JSON by their annotated keys. getToken
 * copies them into a Token, and a missing expires_in stays 0.
 */
package com.prilevel.androidtools.oauth2;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of an OAuth 2 token endpoint (RFC 6749 keys).
 */
public class OAuthResponse {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private long expiresIn;

    /**
     * Null when the answer holds no access token.
     */
    public Token getToken() {
        return accessToken != null ? new Token(accessToken, tokenType, refreshToken, expiresIn) : null;
    }
}
