/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.prilevel.androidtools.oauth2;

/**
 * The server refused the credentials or the token, or no valid token could be had.
 */
public class OAuthException extends Exception {
    public OAuthException(String message) {
        super(message);
    }
}
