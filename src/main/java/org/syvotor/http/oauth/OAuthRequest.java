/*
 * Package-private base for the app's OAuth requests. It supplies the fixed client id "android", a
 * client secret, an empty header map, and null grant type, parameters and scope for subclasses to
 * override.
 */
package org.syvotor.http.oauth;

import java.util.HashMap;
import java.util.Map;

abstract class OAuthRequest implements com.prilevel.androidtools.interfaces.oauth.OAuthRequest
{
    public OAuthRequest()
    {
    }

    @Override
    public String getClientId()
    {
        return "android";
    }

    @Override
    public String getClientSecret()
    {
        return "YOUR_CLIENT_SECRET";
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // A new mutable map is built on each call, so headers added by one caller do not carry
        // over to later requests.
        return new HashMap<>();
    }

    @Override
    public String getGrantType()
    {
        return null;
    }

    @Override
    public Map<String, String> getParameters()
    {
        return null;
    }

    @Override
    public String getScope()
    {
        return null;
    }
}
