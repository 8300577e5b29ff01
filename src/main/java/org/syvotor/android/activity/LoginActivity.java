/*
 * Login screen that shows the username fragment first; both the toolbar's home indicator and the
 * back key step back through the fragment stack.
 */
package org.syvotor.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import org.syvotor.R;
import org.syvotor.android.helper.DrawerIndicatorHelper;
import org.syvotor.android.helper.ToastHelper;
import org.syvotor.constants.EnumConstants;

public class LoginActivity extends ControllerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setUpActionBar();

        // Clicking the home indicator pops one fragment.
        drawerIndicatorHelper = new DrawerIndicatorHelper(this, menuFrame, findViewById(android.R.id.home), true, v -> fragmentController.backFragment(LoginActivity.this, false));

        fragmentController.backFragment(this, true);
        fragmentController.changeFragment(this, fragmentController.getFragment(this, EnumConstants.FRAGMENT.LOGIN_USERNAME, true, false), EnumConstants.FRAGMENT.LOGIN_USERNAME, false, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // When no fragment is left to pop, a second press within exit_period closes the
            // screen; on Android 10 and later the first press already does. Example: with
            // exit_period 2000, presses 1500 ms apart finish, while presses 2500 ms apart only
            // show the hint again.
            if (!fragmentController.backFragment(this, false)) {
                if (event.getDownTime() - lastPressedTime < getResources().getInteger(R.integer.exit_period) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    finish();
                } else {
                    ToastHelper.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
                    lastPressedTime = event.getEventTime();
                }
            }
            // Only the back key is reported as handled here.
            return true;
        }
        return false;
    }
}
