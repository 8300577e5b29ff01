/*
 * A checked exception with a fixed message that HttpHelper passes to HttpAnswer.onError.
 */
package com.prilevel.androidtools.exceptions;

/**
 * The server no longer serves this app version (HTTP 426).
 */
public class UnsupportedVersionException extends Exception {
    public UnsupportedVersionException() {
        super("Unsupported app version");
    }
}
