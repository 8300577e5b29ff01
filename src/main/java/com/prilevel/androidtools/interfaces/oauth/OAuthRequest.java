/*
 * HttpHelper posts these values as a form, sends the header map as request headers and adds each
 * parameter entry as its own form field.
 */
package com.prilevel.androidtools.interfaces.oauth;

import java.util.Map;

/**
 * A token request to an OAuth 2 token endpoint. Null grant type, scope or parameters are left out
 * of the form.
 */
public interface OAuthRequest {
    String getClientId();

    String getClientSecret();

    Map<String, String> getHeaders();

    String getGrantType();

    Map<String, String> getParameters();

    String getScope();
}
