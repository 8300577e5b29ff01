/*
 * Runs the sign-in flow against the test server from ServerTestCase: each test settles language
 * and policy, opens LoginActivity through RootActivity, submits a phone and then a password, and
 * checks the screen, loginPrefs and whether the stored token is accepted. Server replies arrive
 * asynchronously, so steps that depend on them wait with await. The last two tests log in first,
 * change the session at the server and then start again.
 */
package org.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.oauth2.Token;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.activity.LoginActivity;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.activity.RootActivity;
import org.syvotor.android.fragment.login.LoginPasswordFragment;
import org.syvotor.android.fragment.login.LoginUsernameFragment;
import org.syvotor.http.answer.IgnoreAnswer;
import org.syvotor.http.request.LogoutRequest;
import org.syvotor.http.request.UserinfoRequest;

/** Signing in from the login screens RootActivity opens, and the session's later refresh. */
public class SignInJobsTest extends ServerTestCase {
    /**
     * Typed as the username and also the key the server files the SMS password under.
     */
    private static final String PHONE = "+37061234567";

    /** RootActivity after the language and policy were settled (J1, J2): it opens the login screen. */
    private RootActivity start() {
        // Without this RootActivity stops at its language dialog and never opens the login screen.
        chooseLanguageAndPolicy();
        return Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    private LoginActivity openLogin() {
        start();
        return start(LoginActivity.class);
    }

    private SharedPreferences loginPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("loginPrefs", 0);
    }

    /** The stored token is accepted by the stand-in. */
    private boolean tokenWorks() {
        // The stored token counts as accepted when the authenticated userinfo request gives a
        // non-null result.
        return HttpHelper.getInstance().get(app, new UserinfoRequest(app), new IgnoreAnswer(app)) != null;
    }

    /** J5: a wrong phone is refused on the screen; the SMS password typed logs in and OrderActivity opens. */
    @Test
    public void logInWithTypedSmsPassword() {
        LoginActivity login = openLogin();
        submit(login, "861234567");
        // Lacking the + and country code of PHONE, the number fails the screen's format check.
        assertEquals(app.getString(R.string.error_bad_format_username), ((EditText) login.findViewById(R.id.editText)).getError().toString());
        assertTrue(shownFragment(login) instanceof LoginUsernameFragment);

        submit(login, PHONE);
        assertTrue(shownFragment(login) instanceof LoginPasswordFragment);
        // The server creates the password after the asynchronous registration request reaches it.
        await(() -> server.getSmsPassword(PHONE) != null);
        submit(login, server.getSmsPassword(PHONE));
        started(OrderActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(loginPrefs().getBoolean("loggedIn", false));
        assertEquals(PHONE, loginPrefs().getString("username", null));
        assertTrue(tokenWorks());
    }

    /** J5: the password read from the SMS Retriever broadcast is filled in and logs in by itself. */
    @Test
    public void smsRetrieverMessageLogsIn() {
        LoginActivity login = openLogin();
        submit(login, PHONE);
        await(() -> server.getSmsPassword(PHONE) != null);
        String password = server.getSmsPassword(PHONE);
        // Sent by Play services, which holds the permission the receiver asks of its sender.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // The password sits inside the message text; the app must take it out, fill the field and
        // submit with no tap, as the checks below show.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your password: " + password + "\nFA+9qCX9VSu"));
        started(OrderActivity.class);
        assertEquals(password, ((EditText) login.findViewById(R.id.editText)).getText().toString());
        assertTrue(tokenWorks());
    }

    /** J5: a wrong password shows the server's refusal and stores no login. */
    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = openLogin();
        submit(login, PHONE);
        await(() -> server.getSmsPassword(PHONE) != null);
        String password = server.getSmsPassword(PHONE);
        // Keeps the first five characters and sets the sixth to '1' if it was '0', else '0', so
        // the result always differs: 482907 becomes 482900, and 482900 becomes 482901. The
        // password needs at least six characters.
        submit(login, password.substring(0, 5) + (password.charAt(5) == '0' ? '1' : '0'));
        // The refusal comes from the server, so the test waits for its text.
        await(() -> app.getString(R.string.error_bad_username_password).equals(errorMessage(login)));
        assertNull(new PreferencesController(app).getOAuthToken());
        assertFalse(loginPrefs().getBoolean("loggedIn", false));
        assertFalse(login.isFinishing());
        // The login's progress ends with the refusal.
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
    }

    /** J6: a phone the server does not know is registered and gets its SMS password. */
    @Test
    public void newPhoneIsRegistered() {
        // The phone must be unknown so that the submit below registers it.
        assertNull(server.getUser(PHONE));
        LoginActivity login = openLogin();
        submit(login, PHONE);
        await(() -> app.getString(R.string.msg_password_sent).equals(errorMessage(login)));
        assertNotNull(server.getSmsPassword(PHONE));
    }

    /** Going back from the password step at once, before the SMS Retriever answered: the code is still sent. */
    @Test
    public void leavingThePasswordStepAtOnceStillSendsTheCode() {
        LoginActivity login = openLogin();
        submit(login, PHONE);
        // Up is pressed right after the submit, before the SMS Retriever answered; the wait shows
        // the code request still reached the server.
        login.findViewById(android.R.id.home).performClick();
        await(() -> server.getSmsPassword(PHONE) != null);
        assertTrue(shownFragment(login) instanceof LoginUsernameFragment);
    }

    /** J7: asking again within the server's delay shows the wait; after it a new password logs in. */
    @Test
    public void askingAgainGivesNewPassword() {
        LoginActivity login = openLogin();
        submit(login, PHONE);
        await(() -> server.getSmsPassword(PHONE) != null);
        String first = server.getSmsPassword(PHONE);
        login.findViewById(android.R.id.home).performClick();
        submit(login, PHONE);
        // Within the server's delay the screen shows the penalty message with the wait, here "1",
        // and the server keeps the first password.
        await(() -> app.getString(R.string.msg_register_penalty, "1").equals(errorMessage(login)));
        assertEquals(first, server.getSmsPassword(PHONE));

        // With no delay the next request is served and the server replaces the password.
        server.setRegisterDelaySeconds(0);
        login.findViewById(android.R.id.home).performClick();
        submit(login, PHONE);
        await(() -> !first.equals(server.getSmsPassword(PHONE)));
        submit(login, server.getSmsPassword(PHONE));
        started(OrderActivity.class);
        assertTrue(tokenWorks());
    }

    /** An expired access token is refreshed at the next start, which goes on to OrderActivity. */
    @Test
    public void expiredSessionIsRefreshed() {
        Token old = logInOnScreens(PHONE);
        // The next start must renew the expired access token through the refresh token and store
        // the new one.
        server.expireTokens();
        start();
        started(OrderActivity.class);
        Token now = new PreferencesController(app).getOAuthToken();
        assertNotEquals(old.getAccessToken(), now.getAccessToken());
        assertTrue(tokenWorks());
    }

    /** When the refresh fails too, the app says so and returns to LoginActivity with the login data cleared. */
    @Test
    public void failedRefreshReturnsToLogin() {
        Token old = logInOnScreens(PHONE);
        // The session ends at the server (as after a logout elsewhere): its refresh token is void.
        assertNotNull(HttpHelper.getInstance().get(app, new LogoutRequest(app, old), new IgnoreAnswer(app)));
        RootActivity root = start();
        started(LoginActivity.class);
        assertEquals(app.getString(R.string.error_session_expired), errorMessage(root));
        assertNull(new PreferencesController(app).getOAuthToken());
        assertFalse(loginPrefs().getBoolean("loggedIn", true));
        // The phone is reset to an empty string, not to null.
        assertEquals("", StaticVariables.getClient().getPhone());
        assertNull(StaticVariables.getClient().getUserInfo());
    }
}
