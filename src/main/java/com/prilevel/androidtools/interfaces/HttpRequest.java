/*
 * HttpHelper reads all four values on each send. Headers may be null, and a POST or PUT with a
 * null body is sent with an empty one.
 */
package com.prilevel.androidtools.interfaces;

import okhttp3.Headers;
import okhttp3.RequestBody;

/**
 * A request that HttpHelper sends. GET and DELETE are sent without a body.
 */
public interface HttpRequest {
    enum METHOD {
        GET,
        POST,
        PUT,
        DELETE
    }

    String getUrl();

    METHOD getMethod();

    Headers getHeaders();

    RequestBody getRequest();
}
