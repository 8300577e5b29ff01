/*
 * Runs app startup: after the splash screen it clears stale login state, then takes the user
 * through a network check, a language choice and policy acceptance before asking the server for
 * static data. checkLanguage dispatches these steps: it shows the language dialog until a language
 * is stored, then the policy dialog until it is accepted, then calls connectToServer. The dialog
 * listeners save each choice and continue that sequence. The language and isShowPolicy fields
 * mirror the settings and policy preferences and are loaded in onCreate, which onStart relies on.
 * The server answer then decides, through showSplash, whether the order or the login screen
 * replaces this one.
 */
package org.syvotor.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;

import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.exceptions.UnsupportedVersionException;
import com.prilevel.androidtools.helper.ConnectivityHelper;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.oauth2.OAuthException;
import com.google.gson.JsonObject;

import org.syvotor.ErrorCodes;
import org.syvotor.ErrorMessages;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.helper.ToastHelper;
import org.syvotor.constants.EnumConstants;
import org.syvotor.constants.MainConstants;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.request.StaticDataRequest;

public class RootActivity extends ControllerActivity {

    /**
     * An empty value means no language has been chosen yet, and checkLanguage then shows the
     * language dialog.
     */
    private String language = "";
    private boolean isShowPolicy = false;
    private SharedPreferences settingsPreferences;
    private SharedPreferences policyPreferences;
    private SharedPreferences loginPreferences;
    /**
     * An item click only records the choice; nothing is saved until the positive button. The index
     * is looked up in SUPPORTED_LOCALES, so the dialog's item order must match that array.
     */
    private final DialogInterface.OnClickListener languageItemClick = (dialog, which) -> language = MainConstants.SUPPORTED_LOCALES[which];
    private final DialogInterface.OnClickListener languageBtnClick = (dialog, which) -> {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (!language.isEmpty()) {
                dialog.dismiss();
                SharedPreferences.Editor ed = settingsPreferences.edit();
                ed.putString("language", language);
                // commit writes synchronously, so the language is stored before changeLanguage and
                // the next step run.
                ed.commit();
                Functions.getInstance().changeLanguage(getBaseContext());
                // language is now non-empty, so this call moves on to the policy dialog or the
                // server request.
                checkLanguage();
            } else {
                ToastHelper.makeText(RootActivity.this, getString(R.string.msg_must_select_language), Toast.LENGTH_LONG).show();
                // The button has closed the dialog: it is shown again until a language is chosen.
                checkLanguage();
            }
        } else {
            // Any other button closes the app, because it cannot continue without a language.
            finish();
        }
    };

    /**
     * Every button counts as acceptance, because `which` is never checked. The flag is saved, and
     * the flow goes straight to the server because both earlier steps are done.
     */
    private final DialogInterface.OnClickListener policyBtnClick = (dialog, which) -> {
        dialog.dismiss();
        isShowPolicy = true;
        SharedPreferences.Editor ed = policyPreferences.edit();
        ed.putBoolean("policy_", true);
        ed.commit();
        connectToServer();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Splash screen
        SplashScreen screen = SplashScreen.installSplashScreen(this);
        // The AndroidX splash screen has to be installed before super.onCreate.
        super.onCreate(savedInstanceState);
        // The splash view is removed as soon as it exits, with no custom exit animation.
        screen.setOnExitAnimationListener(SplashScreenViewProvider::remove);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_root);

        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        boolean isLoggedIn = loginPreferences.getBoolean("loggedIn", false);
        // If either the logged-in flag or the OAuth token is missing, all login data is cleared,
        // so a half-kept login does not survive.
        if (!isLoggedIn || (new PreferencesController(this)).getOAuthToken() == null) {
            Functions.getInstance().logout(this);
            Functions.getInstance().clearLoginData(null, false, false);
        }

        settingsPreferences = getSharedPreferences("settingsPrefs", MODE_PRIVATE);
        language = settingsPreferences.getString("language", "");
        policyPreferences = getSharedPreferences("policyPrefs", MODE_PRIVATE);
        // These fields must be loaded here because onStart's checkLanguage reads them.
        isShowPolicy = policyPreferences.getBoolean("policy_", false);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // When offline, the alert is shown and the sequence does not start. It starts again on the
        // next onStart, for example when the user returns from the system settings that the alert
        // opened.
        if (isConnectingToInternet()) {
            checkLanguage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On Android 10 (Q) and later, one press finishes. Earlier versions need two presses:
            // the first shows a toast and stores its time t, and a second press whose down time is
            // less than exit_period after t finishes.
            if (event.getDownTime() - lastPressedTime < getResources().getInteger(R.integer.exit_period) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                finish();
            } else {
                ToastHelper.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
                lastPressedTime = event.getEventTime();
            }
            // Consuming the back event stops the default handling from also closing the activity.
            return true;
        }
        return false;
    }

    private void checkLanguage() {
        if (language.isEmpty()) {
            DialogFragmentController.make(new DialogParamsHolder()
                    .setMode(EnumConstants.DIALOG_MODE.SELECT_LANGUAGE)
                    .setTitle(getString(R.string.select))
                    .setItemOnClickListener(languageItemClick)
                    .setOnClickListener(languageBtnClick), getSupportFragmentManager()).show();
        } else if (!isShowPolicy) {
            DialogFragmentController.make(new DialogParamsHolder()
                    .setMode(EnumConstants.DIALOG_MODE.POLICY)
                    .setOnClickListener(policyBtnClick), getSupportFragmentManager()).show();
        } else {
            connectToServer();
        }

    }

    private void connectToServer() {
        if (isConnectingToInternet()) {
            HttpHelper.getInstance().call(this, new StaticDataRequest(this), new StaticDataGetAnswer(this));
        }
    }

    /**
     * Waits animation_default before opening the next screen. The activity finishes so it does not
     * stay in the back stack, and the fade transition is applied to that switch.
     */
    private void showSplash(final boolean isLoggedIn) {
        int timeOut = getResources().getInteger(R.integer.animation_default);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent(RootActivity.this, isLoggedIn ? OrderActivity.class : LoginActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }, timeOut);
    }

    /**
     * Besides returning the connectivity state, this shows the offline alert as a side effect, so
     * callers only need to stop when it returns false.
     */
    private boolean isConnectingToInternet() {
        boolean isNetworkConnected = ConnectivityHelper.isNetworkConnected(getApplicationContext());
        if (!isNetworkConnected) {
            DialogFragmentController.make(new DialogParamsHolder()
                    .setMode(EnumConstants.DIALOG_MODE.CUSTOM_ALERT)
                    .setTitle(getString(R.string.title_internet))
                    .setMessage(getString(R.string.msg_internet, Functions.getInstance().getDefaultCity(this, true).getPhone()))
                    .setStatus(false)
                    .setPositiveResId(R.string.ok)
                    .setOnClickListener(internetDialogBtnClick), getSupportFragmentManager()).show();
        }
        return isNetworkConnected;
    }


    /**
     * The positive button opens the system settings; any other button closes the app. Coming back
     * triggers onStart, which checks again.
     */
    private final DialogInterface.OnClickListener internetDialogBtnClick = (dialog, which) -> {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else {
            finish();
        }
    };


    /**
     * An inner subclass so the callbacks can reach this activity's preferences, finish and
     * showSplash after the base handling runs.
     */
    private class StaticDataGetAnswer extends org.syvotor.http.answer.socketproxy.StaticDataGetAnswer {

        public StaticDataGetAnswer(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(BasicAnswerHolder<JsonObject> answer) {
            super.onSuccess(answer);
            if (answer.isSuccess()) {
                // The client phone comes from the stored username, or "" if there is none.
                getClient().setPhone(loginPreferences.getString("username", ""));
                // Routing depends on whether an OAuth token exists at the moment the answer
                // arrives.
                showSplash(new PreferencesController(getContext()).getOAuthToken() != null);
            } else {
                // Version-too-old and OAuth statuses show their own message and leave the activity
                // open. Any other failure shows a generic server error and closes it.
                if (answer.getStatus() == ErrorCodes.VERSION_TO_OLD || answer.getStatus() == ErrorMessages.OAUTH) {
                    ErrorMessages.showErrorMessage(context, answer.getStatus());
                } else {
                    ErrorMessages.showErrorMessage(context, ErrorCodes.SERVER);
                    finish();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // The phone is cleared before the base error handling runs.
            getClient().setPhone("");
            super.onError(e);
            // An OAuth failure wipes cookies and login data and goes to the login screen. An
            // UnsupportedVersionException leaves the activity open, and any other error closes it.
            if (e instanceof OAuthException) {
                HttpHelper.getInstance().clearCookies();
                Functions.getInstance().logout(context);
                Functions.getInstance().clearLoginData(null, false, false);
                showSplash(false);
            } else
                if (!(e instanceof UnsupportedVersionException)) {
                    finish();
                }
        }
    }

}
