/*
 * Base for the app's activities. On every start it requests the notification permission where the
 * platform needs it, marks the activity active and cancels the main-channel notification. It owns
 * the shared toolbar setup and the drawer indicator helper that subclasses create. It also holds
 * the current prior order, whose presence drives both a drawer menu item and the toolbar badge.
 * Subclasses read and update lastPressedTime in their back-key handling to detect a second press.
 */
package org.syvotor.android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prilevel.androidtools.controller.NotificationController;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.syvotor.R;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.controller.PrivatePreferencesController;
import org.syvotor.android.helper.DrawerIndicatorHelper;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.constants.EnumConstants;

public abstract class ControllerActivity extends com.prilevel.androidtools.activity.ControllerActivity<NavigationView> {

    /**
     * Request code passed to the in-app update flow, so its result can be told apart from other
     * activity results.
     */
    public static final int APP_UPDATE_REQUEST_CODE = 6648;

    /**
     * Request code for the runtime permission request made in checkPermissions.
     */
    public static final int APP_PERMISSIONS = 1;

    private OrderHolder orderPrior;

    protected DrawerIndicatorHelper drawerIndicatorHelper;

    /**
     * Event time of the last back press that showed the exit hint; it starts at 0, and subclass
     * onKeyDown handlers read and update it.
     */
    long lastPressedTime;

    public DrawerIndicatorHelper getDrawerIndicatorHelper() {
        return drawerIndicatorHelper;
    }

    public OrderHolder getOrderPrior() {
        return orderPrior;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Resources are obtained before the override configuration is applied
        getResources();
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkPermissions();
        isActive = true;
        NotificationController.getInstance().cancel(EnumConstants.NOTIFICATION_CHANNEL.MAIN.getId());
    }

    /**
     * Builds a new controller on each call; nothing is cached here.
     */
    public PrivatePreferencesController getPreferences() {
        return new PrivatePreferencesController(this);
    }

    public ClientHolder getClient() {
        return StaticVariables.getClient();
    }

    /**
     * Needs menuFrame to be set and to contain menuPriorOrder. A null order disables the item and
     * hides the badge; any other value enables the item and shows the badge.
     */
    public void setOrderPrior(OrderHolder orderPrior) {
        this.orderPrior = orderPrior;
        menuFrame.getMenu().findItem(R.id.menuPriorOrder).setEnabled(orderPrior != null);
        setBadgeVisible(orderPrior != null);
    }

    /**
     * Needs a layout with toolbar and progressBar views. The custom toolbar layout replaces the
     * title, and setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags
     * set above.
     */
    protected void setUpActionBar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.toolbar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        setProgressBar(findViewById(R.id.progressBar));
    }

    public void setBadgeVisible(boolean visible) {
        findViewById(R.id.badge).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The list gets an entry only on Android 13 and later, and only while POST_NOTIFICATIONS is
     * denied. On older versions, or once the permission is granted, it stays empty and no request
     * is made.
     */
    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(ControllerActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(ControllerActivity.this, permissions.toArray(new String[0]), APP_PERMISSIONS);
        }
    }

}
