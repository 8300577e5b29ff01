package org.syvotor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.internal.NavigationMenuItemView;
import com.prilevel.androidtools.controller.FragmentController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.activity.RootActivity;
import org.syvotor.constants.EnumConstants;

/** Starts the app logged in and works its screens as a user does. */
public abstract class LoggedInTestCase extends ServerTestCase {
    protected static final String PHONE = "+37060012345";

    /** Logs in, starts the app at RootActivity and returns the OrderActivity it opens. */
    protected OrderActivity openOrderScreen() {
        storeLogin(PHONE);
        return startApp().get();
    }

    /** Starts the app at RootActivity, which opens OrderActivity for a stored login. */
    protected ActivityController<OrderActivity> startApp() {
        Robolectric.buildActivity(RootActivity.class).setup();
        return launch(OrderActivity.class, null);
    }

    /** Waits until the app starts an activity of class cls, then runs it from that intent. */
    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** As start(cls), for a menu screen started to show this fragment. */
    protected <T extends Activity> T start(Class<T> cls, EnumConstants.FRAGMENT fragment) {
        return launch(cls, fragment).get();
    }

    private <T extends Activity> ActivityController<T> launch(Class<T> cls, EnumConstants.FRAGMENT fragment) {
        Intent intent = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())
                && (fragment == null || fragment == i.getSerializableExtra("fragment")));
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The next started activity's intent that matches, waiting (and letting time pass) until one is started. */
    protected Intent started(Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the drawer item with this id. */
    protected void menu(OrderActivity activity, int itemId) {
        View item = find(activity.findViewById(R.id.menuFrame),
                v -> v instanceof NavigationMenuItemView && ((NavigationMenuItemView) v).getItemData().getItemId() == itemId);
        assertNotNull("drawer item shown", item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown under the app's dialog tag by the activity or any of its fragments, or null. */
    protected DialogFragment shownDialog(Activity activity) {
        return dialogIn(((FragmentActivity) activity).getSupportFragmentManager());
    }

    private static DialogFragment dialogIn(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(FragmentController.DIALOG_TAG);
        if (f instanceof DialogFragment) {
            return (DialogFragment) f;
        }
        for (Fragment child : fm.getFragments()) {
            DialogFragment d = child.isAdded() ? dialogIn(child.getChildFragmentManager()) : null;
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /** Waits for the app's dialog on this activity, checks it shows the text, and presses a button. */
    protected void answer(Activity activity, String text, int button) {
        waitFor(() -> shownDialog(activity) != null && shownDialog(activity).getDialog() != null);
        AlertDialog dialog = (AlertDialog) shownDialog(activity).getDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains(text));
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HTTP status of a GET of the stand-in's REST path with this access token. */
    protected int restStatus(String path, String accessToken) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + accessToken);
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    /** The first view under root (root included) that matches, or null. */
    protected static View find(View root, Predicate<View> match) {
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

    /** Every shown text under root, one per line: what the user reads. */
    protected static String texts(View root) {
        StringBuilder s = new StringBuilder();
        collect(root, s);
        return s.toString();
    }

    private static void collect(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), s);
            }
        }
    }
}
