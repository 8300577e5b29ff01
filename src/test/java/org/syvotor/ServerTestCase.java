/*
 * Base for the Robolectric tests: before each test it starts a fresh server, points the app at it
 * through a system property, gives the app's package the server's certificate as its signature and
 * remakes what the app keeps for the whole process, and afterwards stops the server. Helpers let
 * tests wait for background work (waitFor, await), run the main looper (idle), log in and load
 * data with the same requests the screens send (logIn, storeLogin, loadStaticData), catch and run
 * the activities the app starts (started, start, open, startApp) and find dialogs and views.
 * waitFor underlies almost everything, so its 15-second limit bounds every wait in a test.
 */
package org.syvotor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.network.OAuthAnswer;
import com.prilevel.androidtools.oauth2.OAuthResponse;

import io.reactivex.rxjava3.disposables.Disposable;
import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.oauth2.Token;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.http.answer.RegisterAnswer;
import org.syvotor.http.answer.socketproxy.StaticDataGetAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.oauth.OAuthPasswordRequest;
import org.syvotor.http.request.RegisterRequest;
import org.syvotor.http.request.StaticDataRequest;
import org.syvotor.android.activity.LoginActivity;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.activity.RootActivity;
import org.syvotor.constants.EnumConstants;
import org.syvotor.db.MainDBAdapter;
import org.syvotor.protocol.AnswerProtocol;
import org.syvotor.stub.StubServer;

/**
 * Starts the taxi-server stand-in for each test, points the app at it, and gives the app's package
 * the stand-in's certificate as its signature, as an install would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ServerTestCase {
    /**
     * Made anew for each test by startServer and stopped by stopServer.
     */
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // Set before any app code runs, so the app builds its URLs from this server's base URL.
        System.setProperty("syvotor.server", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // The package's signature is replaced with the server's certificate in Robolectric's
        // package info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(server.getCertificate())};
        // A device has an ANDROID_ID, Robolectric none: give one, as MainApplication reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2d8c1a9b3e4d70");
        // The client reads the ID back from the settings, so it holds the same value the app sees.
        StaticVariables.getClient().setDeviceId(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        // A process has one Application, Robolectric makes one per test: what the app keeps for the
        // process (the status handlers' client, the database on the first test's context) is made anew.
        AnswerProtocol.getAnswers().clear();
        AnswerProtocol.load();
        // The database singleton is cleared by reflection, so the next getInstance opens it on
        // this test's context.
        Field database = MainDBAdapter.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
    }

    @After
    public void stopServer() {
        // Stops the server and clears its URL, so no test can reach the previous test's server.
        server.stop();
        System.clearProperty("syvotor.server");
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds of real time, while the checks run about every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper runs before each check, so callbacks the background threads have posted
            // are handled first.
            idle();
            if (condition.getAsBoolean())
                return;
            // The deadline is checked after the condition, so a condition that holds in the last
            // round still passes.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in time");
            try {
                // The sleep gives background threads time; the main looper does not run while it
                // lasts.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        // Runs only the tasks due at the looper's current clock, which does not move by itself;
        // delayed posts need await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog the app's DialogFragmentController shows on this activity, or null. */
    protected DialogFragment dialog(FragmentActivity activity) {
        return dialog(activity.getSupportFragmentManager());
    }

    /** The dialog the app's DialogFragmentController shows in this fragment manager, or null. */
    protected static DialogFragment dialog(FragmentManager fragmentManager) {
        // Found by the tag the controller shows dialogs under; the cast assumes that fragment is a
        // DialogFragment.
        return (DialogFragment) fragmentManager.findFragmentByTag(FragmentController.DIALOG_TAG);
    }

    protected static AlertDialog alert(DialogFragment dialog) {
        return (AlertDialog) dialog.getDialog();
    }

    /** Waits until the dialog that lookup finds has its window, and returns it. */
    protected AlertDialog alertShown(Supplier<DialogFragment> lookup) {
        // The fragment can exist before its Dialog is made, so both must be present before the
        // dialog is returned.
        waitFor(() -> lookup.get() != null && lookup.get().getDialog() != null);
        return alert(lookup.get());
    }

    /** Taps a button of the dialog and lets the app handle it. */
    protected static void press(AlertDialog dialog, int button) {
        // idle after the click lets the app run what the button posted.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Registers the phone and logs it in with the SMS password through the app's OAuth password grant; the token is stored. */
    protected void logIn(String phone) {
        // Registration comes first, because only then does the server have an SMS password for the
        // phone.
        HttpHelper.getInstance().get(app, new RegisterRequest(app, phone), new RegisterAnswer(app) {});
        // One slot holds either the response or the error, and its type tells which one came.
        Object[] result = {null};
        HttpHelper.getInstance().call(app, Functions.getInstance().getUrl("/oauth2/token"),
                new OAuthPasswordRequest(phone, server.getSmsPassword(phone)), new OAuthAnswer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(OAuthResponse response) {
                        result[0] = response;
                    }

                    @Override
                    public void onError(Throwable e) {
                        result[0] = e;
                    }
                });
        waitFor(() -> result[0] != null);
        // A Throwable in the slot fails the test with its text.
        if (!(result[0] instanceof OAuthResponse))
            throw new AssertionError("login failed: " + result[0]);
    }

    /** Loads the static data as RootActivity does (StaticDataRequest, StaticDataGetAnswer) and waits for it. */
    protected void loadStaticData() {
        BasicAnswerHolder<?>[] result = {null};
        HttpHelper.getInstance().call(app, new StaticDataRequest(app), new StaticDataGetAnswer(app) {
            @Override
            public void onSuccess(BasicAnswerHolder<JsonObject> answer) {
                // super keeps the app's own handling, which stores the data, before the answer is
                // recorded.
                super.onSuccess(answer);
                result[0] = answer;
            }
        });
        waitFor(() -> result[0] != null);
        // An answer that came back but is not a success fails the test with its status.
        if (!result[0].isSuccess())
            throw new AssertionError("static data failed: " + result[0].getStatus());
    }

    /**
     * Stores a login as the login screens leave it: logIn, then the language, policy and login
     * preferences.
     */
    protected void storeLogin(String phone) {
        // The token is stored first, then the preferences the login screens leave behind.
        logIn(phone);
        chooseLanguageAndPolicy();
        app.getSharedPreferences("loginPrefs", 0).edit().putString("username", phone).putBoolean("loggedIn", true).commit();
    }

    /** Stores English and the accepted policy, as the first start's dialogs leave them. */
    protected void chooseLanguageAndPolicy() {
        app.getSharedPreferences("settingsPrefs", 0).edit().putString("language", "en").commit();
        app.getSharedPreferences("policyPrefs", 0).edit().putBoolean("policy_", true).commit();
    }

    /** As waitFor, with the main looper's clock moved on as real time passes, so delayed posts run. */
    protected void await(BooleanSupplier condition) {
        // Each poll moves the looper clock on by the real time since the previous poll, for
        // example 20 ms, so delayed posts become due as they would on a device.
        long[] last = {System.currentTimeMillis()};
        waitFor(() -> {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last[0]));
            last[0] = now;
            return condition.getAsBoolean();
        });
    }

    /**
     * The next started activity's intent that matches, waiting (and letting time pass) until one is
     * started; other starts, e.g. permission requests, are passed over. Robolectric keeps one list
     * of started activities for the whole app.
     */
    protected Intent started(Predicate<Intent> match) {
        // getNextStartedActivity removes each intent it returns, so intents that do not match are
        // lost to later calls.
        Intent[] next = new Intent[1];
        await(() -> {
            // The queue is drained until a match is found or it is empty, in which case the poll
            // goes on.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** The next started activity of that class. */
    protected Intent started(Class<?> cls) {
        return started(opening(cls));
    }

    /** Matches an intent that starts an activity of that class. */
    protected static Predicate<Intent> opening(Class<?> cls) {
        // An intent with no component, such as an implicit one, never matches.
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
    }

    /** Waits until the app starts an activity of class cls, then runs it from that intent. */
    protected <T extends Activity> T start(Class<T> cls) {
        return open(cls, started(cls)).get();
    }

    /** Builds and starts an activity with the intent the app gave it. */
    protected <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Opens a menu host screen with the fragment to show, as MenuHelper does through Functions.startActivity. */
    protected <A extends Activity> A openMenuScreen(Class<A> host, EnumConstants.FRAGMENT fragment) {
        A activity = open(host, new Intent(app, host).putExtra("fragment", fragment)).get();
        idle();
        return activity;
    }

    /** Starts the app at RootActivity, which opens OrderActivity for a stored login. */
    protected ActivityController<OrderActivity> startApp() {
        // RootActivity is started without an intent and must then start OrderActivity itself, so a
        // missing stored login ends in a timeout.
        open(RootActivity.class, null);
        return open(OrderActivity.class, started(OrderActivity.class));
    }

    /**
     * Logs in through the real login screens, as RootActivity opens them: the phone, then the SMS
     * password the stand-in made. Returns the stored token once OrderActivity is started.
     */
    protected Token logInOnScreens(String phone) {
        // The login screen is opened directly; the phone and then the SMS password are typed into
        // the same field in turn.
        LoginActivity login = open(LoginActivity.class, null).get();
        submit(login, phone);
        // The password is only known once the server has handled the phone, so the second step
        // waits for it.
        await(() -> server.getSmsPassword(phone) != null);
        submit(login, server.getSmsPassword(phone));
        started(OrderActivity.class);
        return new PreferencesController(app).getOAuthToken();
    }

    /** Types text into the shown login step and taps its submit button. */
    protected void submit(Activity login, String text) {
        // The field may only appear after delayed posts, so the clock is moved on until it exists.
        await(() -> login.findViewById(org.syvotor.R.id.editText) != null);
        EditText field = login.findViewById(org.syvotor.R.id.editText);
        field.setText(text);
        login.findViewById(org.syvotor.R.id.btnSubmit).performClick();
        idle();
    }

    /** The app's error dialog (ErrorMessages) on the activity, or null. */
    protected static DialogFragment errorDialog(FragmentActivity activity) {
        // Found by ErrorMessages' tag; null when no error dialog has been shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ErrorMessages.DIALOG_TAG);
    }

    /** The message of the app's error dialog (ErrorMessages) shown last on the activity, or null. */
    protected String errorMessage(FragmentActivity activity) {
        DialogFragment error = errorDialog(activity);
        // Null both when no error fragment exists and when it has not made its dialog yet.
        return error == null || error.getDialog() == null ? null : String.valueOf(shadowOf(alert(error)).getMessage());
    }

    /** The fragment a host screen shows in its fragment container. */
    protected static Fragment shownFragment(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The first view under root (root included) that matches, or null. */
    protected static View find(View root, Predicate<View> match) {
        // Depth-first and in child order, with root checked before its children, so the first
        // match is the topmost one in layout order.
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), match);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Assumes the view with that id is a TextView; a missing id makes the call fail instead of
     * returning null.
     */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
