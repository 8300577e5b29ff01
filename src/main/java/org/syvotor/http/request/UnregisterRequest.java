/*
 * Posts an empty JSON body to /unregister with the base headers and the stored token.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

public class UnregisterRequest extends Request {
	public UnregisterRequest(Context context) {
		super(context);
	}

	@Override
	protected String getEndpoint() {
		return Uri.EMPTY.buildUpon()
				.path("/unregister")
				.build()
				.toString();
	}
}
