/*
 * Token request for the password grant: getGrantType names the grant, and getParameters adds the
 * credentials to the defaults that OAuthRequest supplies.
 */
package org.syvotor.http.oauth;

import java.util.HashMap;
import java.util.Map;

/**
 * The password grant: the shared client defaults with the rider's username and password.
 */
public class OAuthPasswordRequest extends OAuthRequest
{
    private final String username;
    private final String password;

    public OAuthPasswordRequest(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getGrantType()
    {
        return "password";
    }

    @Override
    public Map<String, String> getParameters()
    {
        // A new map is built per call, so callers may add entries without touching the stored
        // credentials.
        Map<String, String> parameters = new HashMap<>();
        // HashMap accepts null, so a null username is passed on as a null entry.
        parameters.put("username", username);
        parameters.put("password", password);
        return parameters;
    }
}
