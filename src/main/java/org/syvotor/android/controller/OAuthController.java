/*
 * A lazily created singleton that sends a password-grant request for the given credentials to the
 * /oauth2/token URL built by Functions, handing the answer to HttpHelper.call.
 */
package org.syvotor.android.controller;

import androidx.fragment.app.FragmentActivity;

import com.prilevel.androidtools.network.HttpHelper;

import org.syvotor.android.Functions;
import org.syvotor.http.oauth.OAuthAnswer;
import org.syvotor.http.oauth.OAuthPasswordRequest;

public class OAuthController {

    private static OAuthController instance;

    public static synchronized OAuthController getInstance() {
        if (instance == null) {
            instance = new OAuthController();
        }
        return instance;
    }

    /**
     * Password grant at the server's token endpoint; the library stores the token it gets.
     */
    public void requestAccessToken(FragmentActivity activity, String username, String password, OAuthAnswer answer) {
        // The activity is passed through to HttpHelper.call along with the request.
        HttpHelper.getInstance().call(activity, Functions.getInstance().getUrl("/oauth2/token"),
                new OAuthPasswordRequest(username, password), answer);
    }
}
