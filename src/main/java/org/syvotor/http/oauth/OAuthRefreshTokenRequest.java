/*
 * Request that exchanges a stored refresh token. It hands the given Token to the OAuth library
 * through OAuthToken and targets the server's /oauth2/token path, taking client id and secret from
 * OAuthRequest.
 */
package org.syvotor.http.oauth;

import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.Token;

import org.syvotor.android.Functions;

public class OAuthRefreshTokenRequest extends OAuthRequest implements OAuthToken
{
    private Token token;

    public OAuthRefreshTokenRequest(Token token)
    {
        this.token = token;
    }

    @Override
    public Token getToken()
    {
        return token;
    }

    @Override
    public String getUrl()
    {
        return Functions.getInstance().getUrl("/oauth2/token");
    }
}
