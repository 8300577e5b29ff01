/*
 * Posts to the OAuth logout path with the token handed in.
 */
package org.syvotor.http.request;

import android.content.Context;

import com.prilevel.androidtools.oauth2.Token;

public class LogoutRequest extends Request {
	private Token token;

	public LogoutRequest(Context context, Token token) {
		super(context);
		this.token = token;
	}

	@Override
	public Token getToken() {
		return token;
	}

	@Override
	protected String getEndpoint() {
		return "/oauth2/logout";
	}
}
