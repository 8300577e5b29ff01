/*
 * Main order screen, built on the map fragment with a navigation drawer. On creation it wires the
 * drawer toggle to the indicator helper and fills the menu with the client's phone. When GPS is
 * off, it offers to open the location settings. Each start re-syncs the drawer, may schedule a
 * rating prompt and checks for an app update. The rating prompt is driven by the firstOrder
 * timestamp in the settingsPrefs store, which the dialog's buttons either push forward or set to
 * -1 to stop it.
 */
package org.syvotor.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.syvotor.R;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.helper.DrawerIndicatorHelper;
import org.syvotor.android.helper.MenuHelper;
import org.syvotor.android.helper.ToastHelper;
import org.syvotor.constants.EnumConstants;

public class OrderActivity extends ControllerActivity {

    /**
     * Guards the GPS check in onCreate; it is cleared right after that check runs.
     */
    private boolean isFirstTime = true;
    /**
     * Main-thread handler holding at most one pending rating prompt, since every post is preceded
     * by removing the old one and onStop removes it too.
     */
    private Handler timeHandler = new Handler(Looper.getMainLooper());
    private Runnable doShowRateUsDialog = this::showRateUsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order);
        setUpActionBar();

        // mainLayout and menuFrame must be assigned before the helper and the toggle below use
        // them.
        mainLayout = findViewById(R.id.mainContent);
        menuFrame = findViewById(R.id.menuFrame);

        drawerIndicatorHelper = new DrawerIndicatorHelper(this, menuFrame, findViewById(android.R.id.home));

        // Each change of the drawer indicator is mirrored into the helper, so the drawn icon
        // follows the toggle state.
        menuToggle = new ActionBarDrawerToggle(this, mainLayout, R.string.menu_open, R.string.menu_close) {
            @Override
            public void setDrawerIndicatorEnabled(boolean enable) {
                super.setDrawerIndicatorEnabled(enable);
                drawerIndicatorHelper.setDrawerIndicatorEnabled(this, enable);
            }
        };

        menuToggle.setDrawerArrowDrawable(drawerIndicatorHelper.getDrawable());
        mainLayout.addDrawerListener(menuToggle);

        MenuHelper menuHelper = new MenuHelper(OrderActivity.this, menuFrame, mainLayout);
        menuHelper.setUp(getClient().getPhone());

        if (isFirstTime) {
            checkGPSStatus();
            isFirstTime = false;
        }

        // With the drawer indicator shown, a click calls menuToggle(false). Otherwise it calls
        // menuToggle(true), and only if that and the fragment's own back handling both return
        // false does it pop one fragment.
        drawerIndicatorHelper.setOnClickListener(v -> {
            if (menuToggle.isDrawerIndicatorEnabled()) {
                menuToggle(false);
            } else {
                if (!menuToggle(true) && !fragmentController.isFragmentBackPressed(this)) {
                    fragmentController.backFragment(this, false);
                }
            }
        });

        fragmentController.backFragment(this, true);
        fragmentController.changeFragment(this, fragmentController.getFragment(this, EnumConstants.FRAGMENT.ORDER_MAP, false, false), EnumConstants.FRAGMENT.ORDER_MAP, false, false);

    }

    @Override
    protected void onStart() {
        super.onStart();
        menuToggle(true);
        scheduleShowRateUsDialog();
        checkAppUpdateInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the pending rating prompt so it cannot appear while the activity is stopped;
        // onStart schedules it again.
        timeHandler.removeCallbacks(doShowRateUsDialog);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (menuToggle != null) {
            menuToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (menuToggle != null) {
            menuToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key tries, in order, menuToggle(true), the fragment's own back handling and
            // popping a fragment, stopping at the first that returns true. Only when all three
            // return false does the exit check run: a second press within exit_period, or any
            // press on Android 10 and later, finishes the activity.
            if (!menuToggle(true) && !fragmentController.isFragmentBackPressed(this) && !fragmentController.backFragment(this, false)) {
                if (event.getDownTime() - lastPressedTime < getResources().getInteger(R.integer.exit_period) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    finish();
                } else {
                    ToastHelper.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
                    lastPressedTime = event.getEventTime();
                }
            }
            return true;
        }
        return false;
    }

    private void scheduleShowRateUsDialog() {
        // firstOrder holds a millisecond timestamp; 0 (unset) or -1 means no prompt is due.
        long rateWhen = getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE).getLong("firstOrder", 0);
        timeHandler.removeCallbacks(doShowRateUsDialog);
        // The prompt is due once the configured delay has passed since that time. Example: with
        // firstOrder 1000 and a delay of 500, any start at 1500 or later schedules the prompt,
        // which appears 10 seconds after the start.
        if (rateWhen > 0 && (rateWhen + getResources().getInteger(R.integer.show_rate_us_dialog_delay)) <= System.currentTimeMillis()) {
            timeHandler.postDelayed(doShowRateUsDialog, 10_000);
        }
    }

    private void showRateUsDialog() {
        // The current time is stamped first, so a neutral answer, or a dismissal that reports no
        // button, brings the prompt back only after another full delay.
        changeRateUsDelay(System.currentTimeMillis());
        DialogParamsHolder params = new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.RATE_US_DIALOG).setTitle(getString(R.string.title_rate_us)).setMessage(getString(R.string.msg_rate_us)).setStatus(true).setOnClickListener((dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // -1 fails the rateWhen > 0 test, so after a positive answer the prompt never
                    // returns.
                    changeRateUsDelay(-1);
                    reviewApp();
                    break;
                // Neutral keeps the timestamp written above, so the prompt is due again after the
                // delay.
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
                // Any other button also stops future prompts.
                default:
                    changeRateUsDelay(-1);
            }
        });
        DialogFragmentController.make(params, getSupportFragmentManager()).show();
    }

    private void changeRateUsDelay(long value) {
        SharedPreferences.Editor editor = getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE).edit();
        editor.putLong("firstOrder", value);
        // commit writes synchronously, so the new value is in place before the next scheduling
        // check reads it.
        editor.commit();
    }

    private void checkGPSStatus() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Shown only when the GPS provider is off; the positive button opens the system location
        // settings.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            DialogParamsHolder params = new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.CUSTOM_ALERT).setTitle(getString(R.string.label_gps)).setMessage(getString(R.string.msg_gps)).setStatus(false).setPositiveResId(R.string.ok).setOnClickListener((dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        break;
                }
            });
            DialogFragmentController.make(params, getSupportFragmentManager()).show();
        }
    }

    private void reviewApp() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        // A failed review request is ignored, and the result of launching the review is not used.
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(this, task.getResult()).addOnCompleteListener(task1 -> {

                });
            }
        });
    }

    private void checkAppUpdateInfo() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Acts only when an update is available. An immediate update is preferred, a flexible
            // one is used if only that type is allowed, and otherwise nothing starts. The flow's
            // result comes back under APP_UPDATE_REQUEST_CODE.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                try {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, OrderActivity.this, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(), APP_UPDATE_REQUEST_CODE);
                    } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, OrderActivity.this, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(), APP_UPDATE_REQUEST_CODE);
                    }
                } catch (IntentSender.SendIntentException e) {
                    Logger.e(e);
                }
            }
        }).addOnFailureListener(e -> Logger.e(e));
    }

}
