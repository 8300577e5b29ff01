/*
 * Fetches /api/userinfo with a GET, using the base headers and the stored token.
 */
package org.syvotor.http.request;

import android.content.Context;

public class UserinfoRequest extends Request {
	public UserinfoRequest(Context context) {
		super(context);
	}

	@Override
	public METHOD getMethod() {
		return METHOD.GET;
	}

	@Override
	protected String getEndpoint() {
		return "/api/userinfo";
	}
}
