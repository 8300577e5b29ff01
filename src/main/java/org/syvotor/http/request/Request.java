/*
 * Shared base for every request in this package: subclasses supply the endpoint path and may
 * override the method, headers, body or token. getUrl passes the endpoint to Functions to form the
 * full address, and getRequest serializes whatever getJson returns. getHeaders reads the language,
 * version and device id from the client in StaticVariables. The defaults are POST, an empty JSON
 * body and the token stored in preferences.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.interfaces.HttpRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.Token;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.syvotor.JsonBuilders;
import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.holder.ClientHolder;

public abstract class Request implements HttpRequest, OAuthToken {
	protected final JsonBuilders jsonBuilders;
	private Context context;

	public Request(Context context) {
		jsonBuilders = JsonBuilders.getInstance();
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public JsonBuilders getJsonBuilders() {
		return jsonBuilders;
	}

	/**
	 * Subclasses call super.getJson() and add properties to it, so a request that does not
	 * override this posts {}.
	 */
	protected JsonObject getJson() {
		return new JsonObject();
	}

	@Override
	public String getUrl() {
		return Functions.getInstance().getUrl(getEndpoint());
	}

	protected abstract String getEndpoint();

	@Override
	public METHOD getMethod() {
		return METHOD.POST;
	}

	@Override
	public Headers getHeaders() {
		Map<String, String> headers = new HashMap<>();

		// The client is read when the headers are built, not in the constructor.
		ClientHolder client = StaticVariables.getClient();

		headers.put("language", client.getLanguage());
		headers.put("version", String.valueOf(client.getAppVersion()));
		headers.put("device-id", client.getDeviceId());
		headers.put("Content-Type", "application/json");

		return Headers.of(headers);
	}

	@Override
	public RequestBody getRequest() {
		// A new Gson serializes the object each time the body is requested.
		return RequestBody.create(new Gson().toJson(getJson()), MediaType.parse("application/json"));
	}

	@Override
	public Token getToken() {
		// Reads the saved token on each call, and LogoutRequest replaces this with its own token.
		return new PreferencesController(context).getOAuthToken();
	}

	protected long getLastChangedDataTime() {
		SharedPreferences settingsPrefs = getContext().getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE);
		// Returns 0 when no time has been saved, and SocketProxyRequest and StaticDataRequest send
		// the value as a header.
		return settingsPrefs.getLong("lastChangedDataTime", 0);
	}
}
