/*
 * Tests the drawer's account items and the prompts shown at start. Each test opens the logged-in
 * order screen, drives a menu item, the drawer header or the footer, and confirms the dialog. It
 * then checks what the app stored and what the server holds. Activities the app starts are caught
 * by their intents with started, or opened with start so their screens can be read.
 */
package org.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syvotor.constants.EnumConstants.FRAGMENT.ABOUT;
import static org.syvotor.constants.EnumConstants.FRAGMENT.USERINFO;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.install.InstallException;
import com.prilevel.androidtools.controller.PreferencesController;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.activity.LoginActivity;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.activity.menu.DetailsActivity;

/** The drawer's account jobs: log out, profile, delete the account, about, call, partners; rating and update prompts. */
public class MenuJobsTest extends LoggedInTestCase {

    @Test
    public void logOutAfterConfirmClearsTheLoginOnTheAppAndTheServer() throws Exception {
        OrderActivity order = openOrderScreen();
        // The token is read before logout so it can be tried against the server afterwards.
        String access = new PreferencesController(app).getOAuthToken().getAccessToken();
        // A 200 here shows the token works, so the 401 later can only come from the logout.
        assertEquals(200, restStatus("/api/userinfo", access));

        menu(order, R.id.menuLogout);
        answer(order, "Do you want to log out?", DialogInterface.BUTTON_POSITIVE);

        // The logout must lead to the login screen.
        start(LoginActivity.class);
        assertTrue(order.isFinishing());
        assertNull(new PreferencesController(app).getOAuthToken());
        // The default true makes a missing key fail, so the flag must have been stored as false.
        assertFalse(app.getSharedPreferences("loginPrefs", 0).getBoolean("loggedIn", true));
        assertEquals("", StaticVariables.getClient().getPhone());
        // A 401 shows the server dropped the token as well, not only the app.
        assertEquals(401, restStatus("/api/userinfo", access));
    }

    @Test
    public void drawerHeaderOpensTheProfileWithTheServersCredits() {
        OrderActivity order = openOrderScreen();
        // The credits are set on the server after login, so the profile must fetch them when it
        // opens.
        server.getUser(PHONE).setCredits(12.5);

        ((NavigationView) order.findViewById(R.id.menuFrame)).getHeaderView(0).performClick();
        DetailsActivity details = start(DetailsActivity.class, USERINFO);

        // 12.5 is shown with two decimals as 12.50.
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("12.50"));
        String shown = texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("My account") && shown.contains(PHONE) && shown.contains("Credits"));
    }

    @Test
    public void deletingTheAccountLogsOutAndTheServerForgetsThePhone() {
        ((NavigationView) openOrderScreen().findViewById(R.id.menuFrame)).getHeaderView(0).performClick();
        DetailsActivity details = start(DetailsActivity.class, USERINFO);

        // The delete button sits on the profile screen, which is reached from the drawer header.
        details.findViewById(R.id.btnDelete).performClick();
        answer(details, "Delete your account?", DialogInterface.BUTTON_POSITIVE);

        start(LoginActivity.class);
        assertTrue(details.isFinishing());
        // The server no longer knows the phone.
        assertNull(server.getUser(PHONE));
        assertNull(new PreferencesController(app).getOAuthToken());
        assertFalse(app.getSharedPreferences("loginPrefs", 0).getBoolean("loggedIn", true));
    }

    @Test
    public void aboutShowsTheCompanyContacts() {
        menu(openOrderScreen(), R.id.menuAbout);
        DetailsActivity about = start(DetailsActivity.class, ABOUT);

        String shown = texts(about.getWindow().getDecorView());
        assertTrue(shown, shown.contains("About") && shown.contains("+370 5 000 0000") && shown.contains("info@company.example"));
    }

    @Test
    public void callOpensTheDialerWithTheDefaultCitysPhone() {
        // Telephony is reported before the screen starts, so the app sees a device that can dial.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        OrderActivity order = openOrderScreen();

        menu(order, R.id.menuCall);
        answer(order, "Call the dispatcher?", DialogInterface.BUTTON_POSITIVE);

        // The dial intent carries the default city's number.
        Intent dial = started(i -> Intent.ACTION_DIAL.equals(i.getAction()));
        assertEquals("tel:+37052000001", dial.getDataString());
    }

    @Test
    public void partnersFooterOpensTheWebPage() {
        // The footer opens its web page as a VIEW intent.
        openOrderScreen().findViewById(R.id.layoutFooter).performClick();

        Intent view = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("https://www.company.example/partners/", view.getDataString());
    }

    @Test
    public void rateUsPromptAfterTheWaitLeadsToTheReviewFlow() {
        // The first order was placed longer ago than show_rate_us_dialog_delay.
        long delay = app.getResources().getInteger(R.integer.show_rate_us_dialog_delay);
        // firstOrder is set exactly one delay in the past, so the wait has already run out when
        // the screen opens. commit writes it synchronously, before startApp reads it.
        app.getSharedPreferences("settingsPrefs", 0).edit().putLong("firstOrder", System.currentTimeMillis() - delay).commit();
        OrderActivity order = openOrderScreen();

        // Ten seconds of main-looper time lets the posted prompt show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        answer(order, "Do you like the app? Please rate it.", DialogInterface.BUTTON_POSITIVE);

        // The Play review flow fails without Google Play services; the prompt is not shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // -1 in firstOrder marks the prompt as done, so it is not shown again.
        assertEquals(-1, app.getSharedPreferences("settingsPrefs", 0).getLong("firstOrder", 0));
        assertFalse(order.isFinishing());
    }

    @Test
    public void updateCheckFailsWithoutPlayStoreAndIsLogged() {
        OrderActivity order = openOrderScreen();

        // The failure is recorded under the Logger tag with an InstallException; the screen stays
        // open after it.
        waitFor(() -> ShadowLog.getLogsForTag("Logger").stream().anyMatch(l -> l.throwable instanceof InstallException));
        assertFalse(order.isFinishing());
    }
}
