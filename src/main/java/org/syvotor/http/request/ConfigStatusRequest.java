/*
 * Fetches a named config status with a GET, and the name is the only query parameter.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;

public class ConfigStatusRequest extends Request {
	private String name;

	public ConfigStatusRequest(Context context, String name) {
		super(context);
		this.name = name;
	}

	@Override
	protected String getEndpoint() {
		return Uri.EMPTY.buildUpon()
				.path("/api/client/config-status")
				.appendQueryParameter("name", name)
				.build()
				.toString();
	}

	@Override
	public HttpRequest.METHOD getMethod() {
		return METHOD.GET;
	}
}
