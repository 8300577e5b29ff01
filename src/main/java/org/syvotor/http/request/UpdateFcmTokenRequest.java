/*
 * Sends the given FCM token with a PUT. The token goes in the query string, and the body stays the
 * base class's empty object.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

public class UpdateFcmTokenRequest extends Request {
	private String token;

	public UpdateFcmTokenRequest(Context context, String token) {
		super(context);

		this.token = token;
	}

	@Override
	protected String getEndpoint() {
		return Uri.EMPTY.buildUpon()
				.path("/api/client/update-fcm-token")
				.appendQueryParameter("token", token)
				.build()
				.toString();
	}

	@Override
	public METHOD getMethod() {
		return METHOD.PUT;
	}
}
