/*
 * Screens extend this activity and share its state with their MainFragments. onStart and onStop
 * flip isActive, which MainFragment.isActive reads before a fragment touches its views, and
 * startProgress and stopProgress drive the one progress bar the subclass registers. Back from
 * either source goes through onKeyDown, so a subclass overrides only that method to intercept it.
 * onCreate hands the application context to the NotificationController singleton, and every
 * fragment receives each permission answer.
 */
package com.prilevel.androidtools.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.controller.NotificationController;

/**
 * Base activity with an optional navigation drawer (mainLayout holding the drawer view
 * menuFrame), a fragment controller, a progress bar and an "active" flag.
 *
 * @param <T> the type of the drawer view
 */
public abstract class ControllerActivity<T extends View> extends AppCompatActivity {

    /**
     * The drawer view inside mainLayout; null when the screen has no drawer.
     */
    protected T menuFrame;
    protected DrawerLayout mainLayout;
    protected ActionBarDrawerToggle menuToggle;
    /**
     * The same singleton the fragments hold, so the activity and its fragments work on one
     * controller.
     */
    protected final FragmentController fragmentController = FragmentController.getInstance();
    /**
     * True from onStart until onStop.
     */
    protected boolean isActive;

    private View progressBar;
    /**
     * True only while onBackPressed runs its synthetic onKeyDown call; onKeyDown reads it to tell
     * that call apart from a real key press.
     */
    private boolean isBackPressing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every activity creation. Each run stores the same application context again, and
        // any screen that has been created leaves the controller able to cancel notifications.
        NotificationController.getInstance().init(getApplicationContext());
    }

    /**
     * Active before super.onStart(), so the fragments that start with the activity see it active.
     */
    @Override
    protected void onStart() {
        isActive = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isActive = false;
        super.onStop();
    }

    /**
     * A Back that reaches onBackPressed (a back key that no onKeyDown consumed, or a direct call)
     * goes through onKeyDown with a KEYCODE_BACK key-down, the same chain as a back key. Only when
     * onKeyDown does not consume it does the default back handling run.
     */
    @Override
    public void onBackPressed() {
        // uptimeMillis is the time base that KeyEvent expects for its down and event times.
        long now = SystemClock.uptimeMillis();
        boolean consumed;
        isBackPressing = true;
        try {
            consumed = onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        } finally {
            // The flag is reset in finally, so an exception in a subclass's onKeyDown cannot leave
            // it set; otherwise every later back key would fall through unconsumed.
            isBackPressing = false;
        }
        if (!consumed) {
            super.onBackPressed();
        }
    }

    /**
     * Hands a permission answer on to the fragments shown here: they ask through the activity
     * (ActivityCompat.requestPermissions), whose answers the fragment library does not pass on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Super runs first, so the activity's own handling comes before the fragments see the
        // answer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every fragment gets every answer, so each fragment must check the request code
            // itself.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back sent by onBackPressed reaches this only when no subclass consumed it: it is
        // left to the default back handling instead of being tracked as a key press.
        if (isBackPressing && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the drawer when it is open or opening.
     *
     * @param onlyClose true: only closes; false: opens a closed drawer too (toggles)
     * @return true when the drawer was closed or opened, false when nothing changed (also when the
     * screen has no drawer)
     */
    public boolean menuToggle(boolean onlyClose) {
        if (mainLayout == null || menuFrame == null) {
            return false;
        }
        // isDrawerVisible is also true while the drawer slides open or shut, so a half-open drawer
        // is closed rather than opened.
        if (mainLayout.isDrawerVisible(menuFrame)) {
            mainLayout.closeDrawer(menuFrame);
            return true;
        }
        if (!onlyClose) {
            mainLayout.openDrawer(menuFrame);
            return true;
        }
        return false;
    }

    public ActionBarDrawerToggle getMenuToggle() {
        return menuToggle;
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Shows the progress bar. Not counted: one stopProgress hides it.
     */
    public void startProgress() {
        // Until setProgressBar is called, both progress methods do nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void stopProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public boolean isActive() {
        return isActive;
    }
}
