/*
 * Holds an OAuth 2 token's four values with getters only. It is built from OAuthResponse.getToken
 * or by Gson from stored JSON, and matching annotated keys let the same JSON fill either class.
 */
package com.prilevel.androidtools.oauth2;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth 2 token; stored as JSON with the same keys as the token endpoint's answer.
 */
public class Token {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Seconds, as the token endpoint sent it.
     */
    @SerializedName("expires_in")
    private long expiresIn;

    /**
     * Makes no checks: any string may be null, and expiresIn is kept as a duration rather than
     * turned into a point in time.
     */
    public Token(String accessToken, String tokenType, String refreshToken, long expiresIn) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
