/*
 * A lazily created singleton that owns one OkHttpClient, built on the first call from a Context,
 * and one in-memory cookie jar shared by every request. call with an HttpAnswer and the blocking
 * get both run execute, which sends once, refreshes on a 401 and sends again; call with an
 * OAuthRequest runs requestToken directly. Refreshes go through refreshToken, which holds
 * refreshLock, and then requestToken, which stores every token it gets in PreferencesController
 * for the repeated request to pick up through its own getToken. All status checks live in
 * readBody, which every path shares.
 */
package com.prilevel.androidtools.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.R;
import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.exceptions.UnsupportedVersionException;
import com.prilevel.androidtools.interfaces.HttpRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.OAuthException;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.oauth2.Token;
import com.prilevel.androidtools.tools.Functions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends HttpRequests with OkHttp on an RxJava io thread and hands the result to the answer on the
 * main thread. A request that is an OAuthToken with a token carries it as a bearer token; on HTTP
 * 401 the token is refreshed once (with Functions.getRefreshTokenRequest) and the request
 * repeated. Errors given to the answer: OAuthException (401 that refreshing did not cure, failed
 * refresh), UnsupportedVersionException (HTTP 426), IOException (other non-2xx, transport).
 */
public class HttpHelper {
    /**
     * Created by the first getInstance call, which is synchronized so that all threads get one
     * instance.
     */
    private static HttpHelper instance;

    private final MemoryCookieJar cookieJar = new MemoryCookieJar();
    private final Gson gson = new Gson();
    /**
     * Serializes token refreshes across the io threads that execute runs on.
     */
    private final Object refreshLock = new Object();
    private OkHttpClient client;

    private HttpHelper() {
    }

    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public <T> void call(Context context, HttpRequest request, HttpAnswer<T> answer) {
        call(context, request, answer, 0);
    }

    /**
     * Starts the request after delayMs milliseconds.
     */
    public <T> void call(Context context, HttpRequest request, HttpAnswer<T> answer, int delayMs) {
        OkHttpClient client = getClient(context);
        // The timer fires on an io thread and map runs there too, so the network call and parser
        // never touch the main thread. Any exception from either reaches answer.onError after
        // observeOn.
        Single.timer(delayMs, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(tick -> answer.parser(execute(context, client, request)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer);
    }

    /**
     * Posts the token request as a form to url. On HTTP 200 the token of the answer is stored in
     * PreferencesController and answer.onSuccess gets the answer; otherwise answer.onError.
     */
    public void call(Context context, String url, OAuthRequest request, OAuthAnswer answer) {
        OkHttpClient client = getClient(context);
        // An OAuthException or IOException from requestToken reaches answer.onError on the main
        // thread.
        Single.fromCallable(() -> requestToken(context, client, url, request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer);
    }

    /**
     * Runs the request on an io thread while the caller waits. Returns answer.parser(body), or
     * null on any failure; the answer's onSuccess/onError are not called.
     */
    public <T> T get(Context context, HttpRequest request, HttpAnswer<T> answer) {
        return get(context, getClient(context), request, answer);
    }

    /**
     * As get(Context, HttpRequest, HttpAnswer), with connect, read and write timeouts of
     * timeoutSeconds each.
     */
    public <T> T get(Context context, HttpRequest request, HttpAnswer<T> answer, int timeoutSeconds) {
        // newBuilder keeps the shared client's cookie jar, so cookies set by this call are kept
        // for later ones.
        OkHttpClient client = getClient(context).newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        return get(context, client, request, answer);
    }

    public void clearCookies() {
        cookieJar.clear();
    }

    private <T> T get(Context context, OkHttpClient client, HttpRequest request, HttpAnswer<T> answer) {
        try {
            // blockingGet holds the calling thread until the request and parser finish. It
            // rethrows checked exceptions wrapped in RuntimeExceptions, so the catch turns every
            // failure except an Error into null.
            return Single.fromCallable(() -> answer.parser(execute(context, client, request)))
                    .subscribeOn(Schedulers.io())
                    .blockingGet();
        } catch (RuntimeException e) {
            Logger.d("HttpHelper", "get " + request.getUrl() + " failed: " + e);
            return null;
        }
    }

    /**
     * The client is built on first use; its timeouts are R.integer.http_timeout milliseconds.
     */
    private synchronized OkHttpClient getClient(Context context) {
        if (client == null) {
            // The resource is read as milliseconds: a value of 15000 gives 15-second connect, read
            // and write timeouts. Because the client is built only once, later changes to the
            // resource have no effect.
            int timeout = context.getResources().getInteger(R.integer.http_timeout);
            client = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Returns the body of a 2xx answer.
     */
    private String execute(Context context, OkHttpClient client, HttpRequest request) throws Exception {
        Token token = getToken(request);
        // try-with-resources closes the refused response before the refresh starts; any answer
        // other than 401 is checked by readBody.
        try (Response response = client.newCall(buildRequest(request, token)).execute()) {
            if (response.code() != 401) {
                return readBody(response);
            }
        }
        // Without a token there is nothing to refresh, so a 401 fails at once.
        if (token == null) {
            throw new OAuthException("Unauthorized: " + request.getUrl());
        }
        refreshToken(context, client, request, token);
        // The token is read from the request again. A request whose getToken returns the stored
        // token repeats with the refreshed one; a request holding a fixed token repeats with the
        // refused one.
        try (Response response = client.newCall(buildRequest(request, getToken(request))).execute()) {
            if (response.code() == 401) {
                // A second 401 is not refreshed again, so there is at most one refresh per call.
                throw new OAuthException("Unauthorized after token refresh: " + request.getUrl());
            }
            return readBody(response);
        }
    }

    /**
     * One refresh at a time, so calls refused together refresh once: a call that finds another
     * token than the refused one already stored just repeats with it.
     */
    private void refreshToken(Context context, OkHttpClient client, HttpRequest request, Token refused) throws Exception {
        synchronized (refreshLock) {
            Token current = getToken(request);
            // Example: two calls sent with token A both get 401. The first refreshes and stores B;
            // the second, when its request's getToken now returns B, skips its own refresh and
            // repeats with B. A null current token also leads to a refresh.
            if (current != null && !Objects.equals(current.getAccessToken(), refused.getAccessToken())) {
                return;
            }
            OAuthRequest refreshRequest = Functions.getInstance().getRefreshTokenRequest(refused);
            // Only an OAuthToken request carries the URL that the refresh is posted to.
            if (!(refreshRequest instanceof OAuthToken)) {
                throw new OAuthException("The token cannot be refreshed");
            }
            // The returned answer is not needed, because requestToken has already stored the new
            // token.
            requestToken(context, client, ((OAuthToken) refreshRequest).getUrl(), refreshRequest);
        }
    }

    private OAuthResponse requestToken(Context context, OkHttpClient client, String url, OAuthRequest request) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        String grantType = request.getGrantType();
        Token refreshed = getToken(request);
        // With no grant type and a carried token, the request becomes a refresh grant. An explicit
        // grant type is sent as given and adds no refresh_token field.
        if (grantType == null && refreshed != null) {
            if (refreshed.getRefreshToken() == null) {
                throw new OAuthException("No refresh token");
            }
            grantType = "refresh_token";
            form.add("refresh_token", refreshed.getRefreshToken());
        }
        addField(form, "grant_type", grantType);
        addField(form, "client_id", request.getClientId());
        addField(form, "client_secret", request.getClientSecret());
        addField(form, "scope", request.getScope());
        if (request.getParameters() != null) {
            // Parameters are added after the standard fields, so a parameter named like one of
            // them adds a second field with that name.
            for (Map.Entry<String, String> parameter : request.getParameters().entrySet()) {
                addField(form, parameter.getKey(), parameter.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                // header() replaces any earlier header with the same name.
                builder.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            // Only 200 counts, not any 2xx. A 426 here also ends as an OAuthException, because
            // readBody is reached only after this check.
            if (response.code() != 200) {
                throw new OAuthException("Token request refused: HTTP " + response.code());
            }
            OAuthResponse oAuthResponse;
            try {
                // An empty body makes Gson return null, which ends as "No access token in the
                // answer".
                oAuthResponse = gson.fromJson(readBody(response), OAuthResponse.class);
            } catch (JsonParseException e) {
                throw new OAuthException("Unreadable token answer");
            }
            Token token = oAuthResponse != null ? oAuthResponse.getToken() : null;
            if (token == null) {
                throw new OAuthException("No access token in the answer");
            }
            // A refresh answer may leave out the refresh token: the old one then stays valid.
            if (token.getRefreshToken() == null && refreshed != null) {
                // Example: with old refresh token r1 and an answer carrying access token B but no
                // refresh token, the stored token is B with r1.
                token = new Token(token.getAccessToken(), token.getTokenType(), refreshed.getRefreshToken(), token.getExpiresIn());
            }
            // Stored before returning, because refreshToken drops the return value and needs the
            // token stored here.
            new PreferencesController(context).setOAuthToken(token);
            return oAuthResponse;
        }
    }

    private static void addField(FormBody.Builder form, String name, String value) {
        if (value != null) {
            form.add(name, value);
        }
    }

    /**
     * The token an HttpRequest or OAuthRequest carries when it is an OAuthToken, else null.
     */
    private static Token getToken(Object request) {
        return request instanceof OAuthToken ? ((OAuthToken) request).getToken() : null;
    }

    private static Request buildRequest(HttpRequest request, Token token) {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        Headers headers = request.getHeaders();
        if (headers != null) {
            // headers() replaces every header set so far, and the Authorization header is set
            // after it, so the bearer token overrides any Authorization header the request brings.
            builder.headers(headers);
        }
        if (token != null && token.getAccessToken() != null) {
            builder.header("Authorization", "Bearer " + token.getAccessToken());
        }
        switch (request.getMethod()) {
            case GET:
                builder.get();
                break;
            case DELETE:
                builder.method("DELETE", null);
                break;
            case PUT:
                builder.put(getBody(request));
                break;
            default:
                builder.post(getBody(request));
                break;
        }
        return builder.build();
    }

    private static RequestBody getBody(HttpRequest request) {
        RequestBody body = request.getRequest();
        // OkHttp requires a body for POST and PUT, so a null body is replaced by an empty one.
        return body != null ? body : RequestBody.create(new byte[0]);
    }

    private static String readBody(Response response) throws Exception {
        // Checked before isSuccessful, so a 426 gives UnsupportedVersionException rather than the
        // generic IOException.
        if (response.code() == 426) {
            throw new UnsupportedVersionException();
        }
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " from " + response.request().url());
        }
        ResponseBody body = response.body();
        // string() reads the whole body; a response without a body yields an empty string.
        return body != null ? body.string() : "";
    }

    /**
     * Keeps cookies in memory, for this process only.
     */
    private static class MemoryCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            for (Cookie cookie : received) {
                // Cookies are keyed by name, domain and path, and a received cookie replaces the
                // stored one with the same key. An already expired cookie sent this way therefore
                // removes the old one, and it is itself dropped at the next load.
                cookies.removeIf(old -> old.name().equals(cookie.name())
                        && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path()));
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            long now = System.currentTimeMillis();
            // Expired cookies are dropped on every load, so the list keeps none past the next
            // request.
            cookies.removeIf(cookie -> cookie.expiresAt() <= now);
            List<Cookie> matching = new ArrayList<>();
            for (Cookie cookie : cookies) {
                // Cookie.matches checks the domain, the path and the secure flag against the URL.
                if (cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            // A new list, so OkHttp never holds the stored list itself.
            return matching;
        }

        synchronized void clear() {
            cookies.clear();
        }
    }
}
