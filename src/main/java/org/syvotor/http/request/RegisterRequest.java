/*
 * Registers a username with a GET. Its only header is key, so none of the base class's client
 * headers are sent.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class RegisterRequest extends Request {
	private final String username;

	public RegisterRequest(Context context, String username) {
		super(context);
		this.username = username;
	}

	@Override
	public METHOD getMethod() {
		return METHOD.GET;
	}

	@Override
	protected String getEndpoint() {
		// Uri.encode escapes the name, so "a b" becomes username=a%20b.
		return "/register" + String.format("?username=%s", Uri.encode(username));
	}

	@Override
	public Headers getHeaders() {
		Map<String, String> headers = new HashMap<>();

		headers.put("key", "YOUR_API_KEY");

		return Headers.of(headers);
	}
}
