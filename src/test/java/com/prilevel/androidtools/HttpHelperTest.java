/*
 * Runs the app's HttpHelper calls against a MockWebServer whose port becomes the syvotor.server
 * system property, starting from a stored token pair of access-1 and refresh-1. Responses are
 * queued in the order the helper will request them. Each answer callback appends to results, which
 * waitForResults waits on before idling the main looper. The tests then check the recorded
 * requests: method, path, headers, body, and the request count, which shows whether a refresh or a
 * repeat happened.
 */
package com.prilevel.androidtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.exceptions.UnsupportedVersionException;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.oauth2.OAuthException;
import com.prilevel.androidtools.oauth2.Token;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.syvotor.R;
import org.syvotor.ServerTestCase;
import org.syvotor.android.holder.UserInfoHolder;
import org.syvotor.http.answer.UserinfoAnswer;
import org.syvotor.http.answer.socketproxy.CouponAddAnswer;
import org.syvotor.http.request.UserinfoRequest;
import org.syvotor.http.request.coupons.CouponsAddRequest;

/**
 * HttpHelper with the app's own requests and answers against a local HTTP server: what is sent,
 * the token refresh on HTTP 401 (through the app's OAuthRefreshTokenRequest) and the error paths.
 */
public class HttpHelperTest extends ServerTestCase {
    private final MockWebServer web = new MockWebServer();
    /**
     * A thread-safe list, since the helper's work and the test's waiting may overlap.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        web.start();
        // Must follow web.start(), which assigns the port, and must come before any call, so the
        // helper builds its URLs against this server.
        System.setProperty("syvotor.server", "http://127.0.0.1:" + web.getPort());
        // Every test starts from access-1 with refresh-1, and the assertions name these exact
        // values.
        new PreferencesController(app).setOAuthToken(new Token("access-1", "bearer", "refresh-1", 3600));
    }

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    @Test
    public void requestReachesServerWithMethodHeadersBodyAndToken() throws Exception {
        web.enqueue(json(200, "{\"status\":0,\"event\":\"CouponAdd\",\"data\":{}}"));

        HttpHelper.getInstance().call(app, new CouponsAddRequest(app, "SPRING"), new CouponAddAnswer(app, answer -> {
            // Records whether the answer runs on the main thread; the final assertion expects
            // true.
            results.add(Looper.myLooper() == Looper.getMainLooper());
            results.add(answer.isSuccess());
        }));
        waitForResults(2);

        RecordedRequest sent = web.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PUT", sent.getMethod());
        assertEquals("/api/client/coupons", sent.getPath());
        assertEquals("Bearer access-1", sent.getHeader("Authorization"));
        assertEquals("en", sent.getHeader("language"));
        assertTrue(sent.getHeader("Content-Type").startsWith("application/json"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + "",
                sent.getHeader("version"));
        // The bodies are compared as parsed JSON, so key order and spacing do not matter; the
        // coupon code lands under data.code.
        assertEquals(JsonParser.parseString("{\"event\":\"CouponAdd\",\"data\":{\"code\":\"SPRING\"}}"),
                JsonParser.parseString(sent.getBody().readUtf8()));
        assertEquals(List.of(true, true), results);
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheCallRepeated() throws Exception {
        // Three responses for one call: the 401, the token endpoint's new pair, then the reply to
        // the repeated userinfo request.
        web.enqueue(json(401, "{\"error\":\"invalid_token\"}"));
        web.enqueue(json(200, "{\"access_token\":\"access-2\",\"token_type\":\"bearer\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600}"));
        web.enqueue(json(200, "{\"id\":3,\"ordersCount\":7,\"credits\":2.5}"));

        HttpHelper.getInstance().call(app, new UserinfoRequest(app), new UserinfoAnswer(app, results::add));
        waitForResults(1);

        assertEquals(7, ((UserInfoHolder) results.get(0)).getOrdersCount());
        assertEquals("Bearer access-1", web.takeRequest().getHeader("Authorization"));
        RecordedRequest refresh = web.takeRequest();
        assertEquals("POST /oauth2/token", refresh.getMethod() + " " + refresh.getPath());
        String form = refresh.getBody().readUtf8();
        // The message argument prints the form body if one of the three fields is missing.
        assertTrue(form, form.contains("grant_type=refresh_token") && form.contains("refresh_token=refresh-1")
                && form.contains("client_id=android"));
        RecordedRequest repeated = web.takeRequest();
        assertEquals("GET /api/userinfo", repeated.getMethod() + " " + repeated.getPath());
        assertEquals("Bearer access-2", repeated.getHeader("Authorization"));
        Token stored = new PreferencesController(app).getOAuthToken();
        assertEquals("access-2", stored.getAccessToken());
        assertEquals("refresh-2", stored.getRefreshToken());
        // Exactly three requests: one refresh and one repeat, nothing more.
        assertEquals(3, web.getRequestCount());
    }

    @Test
    public void failedRefreshEndsInOAuthException() throws Exception {
        // The token endpoint refuses the refresh token: no repeat.
        web.enqueue(json(401, "{}"));
        web.enqueue(json(400, "{\"error\":\"invalid_grant\"}"));
        callUserinfo();
        // The failure reaches onError, where the callUserinfo override records it.
        assertTrue(results.toString(), results.get(0) instanceof OAuthException);
        assertEquals(2, web.getRequestCount());
        // The stored token stays as it was when the refresh fails.
        assertEquals("access-1", new PreferencesController(app).getOAuthToken().getAccessToken());
        assertEquals(app.getString(R.string.error_session_expired), ShadowToast.getTextOfLatestToast());

        // The refresh works but the repeated call is refused again: no second refresh.
        results.clear();
        web.enqueue(json(401, "{}"));
        web.enqueue(json(200, "{\"access_token\":\"access-3\",\"refresh_token\":\"refresh-3\",\"expires_in\":60}"));
        web.enqueue(json(401, "{}"));
        callUserinfo();
        assertTrue(results.toString(), results.get(0) instanceof OAuthException);
        // Three more requests than before (2 + 3 = 5): the second 401 ends the call instead of
        // starting another refresh.
        assertEquals(5, web.getRequestCount());
    }

    @Test
    public void tooOldAppVersionEndsInUnsupportedVersionException() {
        // A 426 reply reaches onError as an UnsupportedVersionException, in the same way as the
        // OAuth failure.
        web.enqueue(json(426, "{\"error\":\"upgrade_required\"}"));
        callUserinfo();
        assertTrue(results.get(0) instanceof UnsupportedVersionException);

        // The synchronous form gives null and no answer callbacks.
        web.enqueue(json(426, "{}"));
        results.clear();
        assertNull(HttpHelper.getInstance().get(app, new UserinfoRequest(app), new UserinfoAnswer(app, results::add)));
        // Runs pending main-thread work, so any late callback would show in results before the
        // emptiness check.
        idle();
        assertTrue(results.isEmpty());
    }

    private void callUserinfo() {
        // The anonymous subclass records the throwable and still calls super, so the answer's own
        // error handling runs as well.
        HttpHelper.getInstance().call(app, new UserinfoRequest(app), new UserinfoAnswer(app, results::add) {
            @Override
            public void onError(Throwable throwable) {
                results.add(throwable);
                super.onError(throwable);
            }
        });
        waitForResults(1);
    }

    private void waitForResults(int count) {
        // Waits until enough results have arrived, then idles the looper so anything they posted
        // runs before the assertions.
        waitFor(() -> results.size() >= count);
        idle();
    }

    private static MockResponse json(int code, String body) {
        // Every reply is marked as JSON, including the error bodies.
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }
}
