/*
 * Startup screen that gates entry to the app. Each time it becomes visible with a network
 * connection, it starts a SafetyNet attestation. On success it stores the status and walks through
 * checkLanguage: pick a language if none is saved, accept the policy if it has not been accepted,
 * then fetch static data from the server. When the fetch succeeds, it opens OrderActivity or
 * LoginActivity after a delay, depending on whether a session exists. The chosen language and
 * policy acceptance persist in separate preference files, so later launches skip the dialogs
 * already answered. The attestation listener is attached in onStart and removed in onStop.
 */
package org.syvotor.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.prilevel.androidtools.constants.EnumConstants;
import com.prilevel.androidtools.controller.SafetyNetController;
import com.prilevel.androidtools.helper.ConnectivityHelper;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.network.HttpHelper;
import com.google.gson.JsonObject;

import org.syvotor.ErrorCodes;
import org.syvotor.ErrorMessages;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.helper.ToastHelper;
import org.syvotor.constants.MainConstants;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.request.SocketProxyRequest;
import org.syvotor.protocol.QueryProtocol;

public class SplashActivity extends ControllerActivity {
    private SharedPreferences _loginPreferences;
    private SharedPreferences _settingsPreferences;
    private SharedPreferences _policyPreferences;
    private SafetyNetController _safetyNetController;
    private String _language = "";
    private boolean _isShowPolicy = false;
    /**
     * A passing attestation stores the status for the rest of the app and starts the language,
     * policy and connect sequence. A failed one shows an error and closes the screen.
     */
    private SafetyNetController.OnSafetyNetResult _onSafetyNetResult = new SafetyNetController.OnSafetyNetResult() {
        @Override
        public void onSuccess(EnumConstants.VERIFY_STATUS status) {
            StaticVariables.setVerifyStatus(status);
            checkLanguage();
        }

        @Override
        public void onFailure() {
            ToastHelper.makeText(SplashActivity.this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
            finish();
        }
    };
    /**
     * Choosing an item only records the locale; it is saved when the positive button is pressed.
     */
    private DialogInterface.OnClickListener _languageItemClick = (di, item) -> _language = MainConstants.SUPPORTED_LOCALES[item];
    private DialogInterface.OnClickListener _languageBtnClick = (di, value) -> {
        if (value == DialogInterface.BUTTON_POSITIVE) {
            // An empty _language means no item was chosen yet, so this handler does not dismiss
            // the dialog and shows a hint instead.
            if (!_language.isEmpty()) {
                di.dismiss();
                SharedPreferences.Editor editor = _settingsPreferences.edit();
                editor.putString("language", _language);
                // commit writes synchronously before the locale change and the re-check.
                // checkLanguage then sees a non-empty _language and moves on to the policy step.
                editor.commit();
                Functions.getInstance().changeLanguage(getBaseContext());
                checkLanguage();
            } else
                ToastHelper.makeText(SplashActivity.this, getString(R.string.msg_must_select_language), Toast.LENGTH_LONG).show();
        } else
            finish();
    };
    /**
     * Acceptance is stored under "policy_" so onCreate reads it as true on later launches and the
     * dialog is skipped.
     */
    private DialogInterface.OnClickListener _policyBtnClick = (dialog, which) -> {
        dialog.dismiss();
        _isShowPolicy = true;
        SharedPreferences.Editor editor = _policyPreferences.edit();
        editor.putBoolean("policy_", true);
        editor.commit();
        connectToServer();
    };
    /**
     * The positive button opens system settings. On returning, onStart runs again and retries the
     * connectivity check and attestation.
     */
    private DialogInterface.OnClickListener _internetDialogBtnClick = (dialog, value) -> {
        if (value == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else
            finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, behind the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_splash);
        _safetyNetController = new SafetyNetController(SplashActivity.this, Functions.getInstance().getHttpsUrl("/verify/"), "YOUR_SAFETYNET_API_KEY");
        _loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        // Stored login data is cleared when the preference flag is off or the client holds no
        // session, so the two cannot disagree.
        if (!_loginPreferences.getBoolean("loggedIn", false) || getClient().getSession() == null) {
            Functions.getInstance().logout(this);
            Functions.getInstance().clearLoginData(this, this, false, true);
        }
        _settingsPreferences = getSharedPreferences("settingsPrefs", MODE_PRIVATE);
        _language = _settingsPreferences.getString("language", "");
        _policyPreferences = getSharedPreferences("policyPrefs", MODE_PRIVATE);
        _isShowPolicy = _policyPreferences.getBoolean("policy_", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When offline, isConnectingToInternet has already shown the internet dialog, and no
        // attestation starts.
        if (isConnectingToInternet()) {
            _safetyNetController.setListener(_onSafetyNetResult);
            _safetyNetController.sendSafetyNetRequest();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without a listener, an attestation result arriving while the screen is stopped does not
        // open dialogs or navigate.
        _safetyNetController.setListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The app exits on a second back press within exit_period of the recorded time, or on the
        // first press on Android 10 (API 29) and later. Otherwise a hint is shown and the time of
        // this press is recorded. The back key is always consumed; other keys return false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getDownTime() - _lastPressedTime < this.getResources().getInteger(R.integer.exit_period) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                finish();
            else {
                ToastHelper.makeText(SplashActivity.this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
                _lastPressedTime = event.getEventTime();
            }
            return true;
        }
        return false;
    }

    /**
     * Each step shows at most one dialog, and the dialog's handler calls back into this method or
     * into connectToServer, so the steps run in order: language, then policy, then server.
     */
    private void checkLanguage() {
        if(_language.length() == 0)
            DialogFragmentController.make(new DialogParamsHolder().setMode(org.syvotor.constants.EnumConstants.DIALOG_MODE.SELECT_LANGUAGE).
                    setTitle(getString(R.string.select)).setItemOnClickListener(_languageItemClick).
                    setOnClickListener(_languageBtnClick), getSupportFragmentManager()).show();
        else if (!_isShowPolicy)
            DialogFragmentController.make(new DialogParamsHolder().setMode(org.syvotor.constants.EnumConstants.DIALOG_MODE.POLICY).setOnClickListener(_policyBtnClick)
                    , getSupportFragmentManager()).show();
        else
            connectToServer();
    }

    /**
     * After the base handling, success saves the stored username as the client phone and
     * navigates. A VERSION_TO_OLD or OAUTH status only shows its message and leaves the screen
     * open. Any other failure shows a server error and finishes.
     */
    private class StaticDataGetAnswer extends org.syvotor.http.answer.socketproxy.StaticDataGetAnswer {
        public StaticDataGetAnswer(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(BasicAnswerHolder<JsonObject> data) {
            super.onSuccess(data);
            if (data.isSuccess()) {
                getClient().setPhone(_loginPreferences.getString("username", ""));
                showSplash(getClient().getSession() != null);
            } else if (data.getStatus() == ErrorCodes.VERSION_TO_OLD || data.getStatus() == ErrorMessages.OAUTH)
                ErrorMessages.showErrorMessage(this._context, data.getStatus());
            else {
                ErrorMessages.showErrorMessage(this._context, ErrorCodes.SERVER);
                finish();
            }
        }

        @Override
        public void onError(Throwable t) {
            // The phone is cleared before the base error handling, and the screen then closes.
            getClient().setPhone("");
            super.onError(t);
            finish();
        }
    }

    private void connectToServer() {
        // Offline, this only shows the internet dialog; the fetch is not queued.
        if (isConnectingToInternet()) {
            HttpHelper.getInstance().call(SplashActivity.this, new SocketProxyRequest(SplashActivity.this, QueryProtocol.getStaticDataGetJson()),
                    new StaticDataGetAnswer(SplashActivity.this));
        }
    }

    private void showSplash(final boolean loggedIn) {
        // Navigation waits animation_default milliseconds. The fade transition is applied right
        // after finish so it replaces the default exit animation.
        new Handler().postDelayed(() -> {
            startActivity(loggedIn ? new Intent(SplashActivity.this, OrderActivity.class) : new Intent(SplashActivity.this, LoginActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }, getResources().getInteger(R.integer.animation_default));
    }

    private boolean isConnectingToInternet() {
        // Besides returning connectivity, a false result shows a non-cancellable alert with the
        // default city's phone number, wired to _internetDialogBtnClick.
        boolean result = ConnectivityHelper.isNetworkConnected(getApplicationContext());
        if (!result)
            DialogFragmentController.make(new DialogParamsHolder().setMode(org.syvotor.constants.EnumConstants.DIALOG_MODE.CUSTOM_ALERT).setTitle(getString(R.string.title_internet)).
                    setMessage(getString(R.string.msg_internet, Functions.getInstance().getDefaultCity(this, true).getPhone())).setStatus(false)
                    .setOnClickListener(_internetDialogBtnClick), getSupportFragmentManager()).show();
        return result;
    }
}
