/*
 * Fetches static data with a GET, and adds the key header when the user is not logged in. It also
 * sends the last-changed time that the base class reads from settingsPrefs.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import org.syvotor.android.StaticVariables;
import org.syvotor.android.holder.ClientHolder;

public class StaticDataRequest extends Request {
	public StaticDataRequest(Context context) {
		super(context);
	}

	@Override
	public METHOD getMethod() {
		return METHOD.GET;
	}

	@Override
	public Headers getHeaders() {
		Map<String, String> headers = new HashMap<>();
		ClientHolder client = StaticVariables.getClient();
		SharedPreferences loginPrefs = getContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);

		// Either check is enough on its own: a missing loggedIn flag counts as false, and a stored
		// login without a token still gets the key. getToken reads preferences through the base
		// class.
		if (!loginPrefs.getBoolean("loggedIn", false) || getToken() == null) {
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
		return "/api/static-data";
	}
}
