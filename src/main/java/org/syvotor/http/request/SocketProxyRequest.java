/*
 * Forwards a JSON body built by the caller, by POST, to either the public or the regular socket
 * proxy path. The isPublic flag is false by default and picks both the endpoint and whether the
 * key header is sent. The headers match the base ones plus last-changed-data-time, but
 * Content-Type is not set here.
 */
package org.syvotor.http.request;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import org.syvotor.android.StaticVariables;
import org.syvotor.android.holder.ClientHolder;

public class SocketProxyRequest extends Request {
	private JsonObject jsonobject;
	private boolean isPublic;

	public SocketProxyRequest(Context context, JsonObject body, boolean isPublic) {
		super(context);
		this.jsonobject = body;
		this.isPublic = isPublic;
	}

	public SocketProxyRequest(Context context, JsonObject body) {
		this(context, body, false);
	}

	@Override
	public METHOD getMethod() {
		return METHOD.POST;
	}

	@Override
	public Headers getHeaders() {
		Map<String, String> headers = new HashMap<>();
		ClientHolder client = StaticVariables.getClient();

		if (isPublic) {
			// Only public calls carry the key header.
			headers.put("key", "YOUR_API_KEY");
		}
		headers.put("language", client.getLanguage());
		headers.put("version", String.valueOf(client.getAppVersion()));
		headers.put("device-id", client.getDeviceId());
		headers.put("last-changed-data-time", String.valueOf(getLastChangedDataTime()));

		return Headers.of(headers);
	}

	@Override
	protected String getEndpoint() {
		if (isPublic) {
			return "/api/public/socketProxy";
		}
		return "/api/socketProxy";
	}

	@Override
	protected JsonObject getJson() {
		// The stored object is returned as it is, so the body is exactly what the caller passed.
		return jsonobject;
	}
}
