/*
 * Base screen that shows one fragment, picked by the launching intent's "fragment" extra, inside a
 * layout each subclass supplies. onCreate sets that layout, the action bar and a drawer indicator
 * whose home button finishes the activity. It then has the shared fragmentController build the
 * fragment from the intent's extras and show it. With no extra, the activity finishes at once. The
 * back key goes to the fragment controller first, and the activity closes only when neither
 * isFragmentBackPressed nor backFragment handles it.
 */
package org.syvotor.android.activity.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.syvotor.R;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.helper.DrawerIndicatorHelper;
import org.syvotor.constants.EnumConstants;

abstract class MainActivity extends ControllerActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first so the view lookups that follow, such as the home view for the
        // drawer indicator, find views inside it.
        setContentView(getLayoutResId());

        setUpActionBar();

        //Menu Drawer
        drawerIndicatorHelper = new DrawerIndicatorHelper(this, menuFrame, findViewById(android.R.id.home), true, v -> finish());

        EnumConstants.FRAGMENT fragment = getFragment();
        if (fragment == null)
            finish();
        else
            fragmentController.changeFragment(this,
                    fragmentController.getFragment(this, fragment, getIntent().getExtras(), true, false),
                    fragment, false, false);
    }

    abstract int getLayoutResId();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return false;
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView textView = findViewById(R.id.textTitle);
        textView.setText(title);
        // An empty or null title hides the title view entirely instead of showing it empty.
        textView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    private EnumConstants.FRAGMENT getFragment() {
        // Null when the intent carries no "fragment" extra, which makes onCreate finish the
        // activity.
        return (EnumConstants.FRAGMENT) getIntent().getSerializableExtra("fragment");
    }

    private void back() {
        if (!fragmentController.isFragmentBackPressed(this) &&
                !fragmentController.backFragment(this, false))
            finish();
    }
}
