/*
 * Covers what RootActivity does on a start before any login: the language dialog, then the policy
 * dialog, the no-network alert, and, with a stored login, loading static data from the test server
 * before OrderActivity opens. Dialogs are fetched through the inherited dialog and alertShown
 * helpers and driven by their buttons. Preferences and StaticVariables are read afterwards to see
 * what was stored and applied.
 */
package org.syvotor;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.activity.LoginActivity;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.activity.RootActivity;
import org.syvotor.android.dialog.PolicyDialog;
import org.syvotor.android.dialog.SelectLanguageDialog;
import org.syvotor.android.holder.CarTypeHolder;
import org.syvotor.db.MainDBAdapter;

/** The start at RootActivity: language, policy, no network, static data and where it leads. */
public class StartJobsTest extends ServerTestCase {

    private RootActivity start() {
        return Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    /** The dialog RootActivity shows for the current step. */
    private AlertDialog shown(RootActivity root) {
        return alertShown(() -> dialog(root));
    }

    /** J1: without a choice the dialog stays with its message; a choice is stored and applied. */
    @Test
    public void languageIsChosenAtFirstStart() {
        RootActivity root = start();
        AlertDialog languages = shown(root);
        assertEquals(app.getString(R.string.select), shadowOf(languages).getTitle().toString());
        // Confirming with no item picked is refused: a toast appears, the dialog stays and nothing
        // is stored.
        press(languages, BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.msg_must_select_language), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog(root) instanceof SelectLanguageDialog);
        assertFalse(app.getSharedPreferences("settingsPrefs", 0).contains("language"));

        languages = shown(root);
        // Item 1 is Lithuanian, whose code "lt" is expected below.
        assertEquals("Lietuvių", shadowOf(languages).getItems()[1].toString());
        shadowOf(languages).clickOnItem(1);
        press(languages, BUTTON_POSITIVE);
        assertEquals("lt", app.getSharedPreferences("settingsPrefs", 0).getString("language", null));
        // The choice is applied in the client, the default Locale and the activity's
        // configuration, not only stored.
        assertEquals("lt", StaticVariables.getClient().getLanguage());
        assertEquals("lt", Locale.getDefault().getLanguage());
        assertEquals("lt", root.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // After the language, the start goes on to the policy dialog.
        waitFor(() -> dialog(root) instanceof PolicyDialog);
    }

    /** J2: accepted once, then the start goes straight on; the login screen's link shows it again. */
    @Test
    public void policyIsAcceptedOnce() {
        RootActivity root = start();
        // Picks the first language so the start can move on to the policy.
        shadowOf(shown(root)).clickOnItem(0);
        press(shown(root), BUTTON_POSITIVE);
        waitFor(() -> dialog(root) instanceof PolicyDialog);
        press(shown(root), BUTTON_POSITIVE);
        // The second start below relies on this stored flag to skip both dialogs.
        assertTrue(app.getSharedPreferences("policyPrefs", 0).getBoolean("policy_", false));
        started(LoginActivity.class);

        RootActivity again = start();
        Intent login = started(LoginActivity.class);
        assertNull(dialog(again));

        // The started intent is used to build the real login screen.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.textPolicy).performClick();
        Fragment username = shownFragment(loginActivity);
        // The link opens the policy as a child of the username fragment under the tag "dialog".
        waitFor(() -> username.getChildFragmentManager().findFragmentByTag("dialog") instanceof PolicyDialog);
    }

    /** J3: offline, the alert opens the system settings (the start goes on on return) or closes the screen. */
    @Test
    public void withoutNetworkTheAlertOffersTheSettings() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept to bring the network back after the alert.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes the app see itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity root = controller.get();
        AlertDialog alert = shown(root);
        assertEquals(app.getString(R.string.title_internet), shadowOf(alert).getTitle().toString());
        press(alert, BUTTON_POSITIVE);
        Intent settings;
        // Other intents may have been started before the settings one, so started activities are
        // drained until Settings.ACTION_SETTINGS turns up; if none does, settings ends null and
        // the check below fails.
        do {
            settings = shadowOf(root).getNextStartedActivity();
        } while (settings != null && !Settings.ACTION_SETTINGS.equals(settings.getAction()));
        assertNotNull(settings);
        assertFalse(root.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Replays the return from the settings screen; with the network back the start resumes at
        // the language dialog.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> dialog(root) instanceof SelectLanguageDialog);

        // No active network at all is also treated as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RootActivity second = start();
        // The negative button closes the screen.
        press(shown(second), BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
    }

    /** A stored login: static data fills the database, cities' car types and config, then OrderActivity opens. */
    @Test
    public void storedLoginLoadsStaticDataAndOpensOrders() {
        logInOnScreens("+37061111111");
        // Set before the start so the static data download carries the changed value.
        server.setConfig("max_prior_order_days", "3");
        chooseLanguageAndPolicy();
        start();
        started(OrderActivity.class);

        MainDBAdapter db = MainDBAdapter.getInstance(app);
        // Car types are stored for both cities 1 and 2.
        assertFalse(db.getCarTypes(1).isEmpty());
        assertFalse(db.getCarTypes(2).isEmpty());
        assertEquals("3", db.getConfigs().get("max_prior_order_days"));
        assertNotNull(db.getCancelReason("NoDriver"));
        // The stored string "3" is also parsed into Configs as the number 3.
        assertEquals(3, Configs.getInstance().getMaxPriorOrderDays());
        CarTypeHolder economy = StaticVariables.getCarTypes().getList().get(0);
        assertEquals("Economy", economy.getTitleEN());
        assertEquals(1, economy.getCityId());
        assertEquals(0.6, economy.getPrice(), 1e-6);
        // A positive time records that the static data were fetched.
        assertTrue(app.getSharedPreferences("settingsPrefs", 0).getLong("lastChangedDataTime", 0) > 0);
        assertEquals("+37061111111", StaticVariables.getClient().getPhone());
    }
}
