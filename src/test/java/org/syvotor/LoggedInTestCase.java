/*
 * Base for tests that run the app logged in, adding user-level helpers on top of ServerTestCase.
 * It opens the order screen, taps drawer items, finds and answers the app's dialogs, and reads
 * every visible text. Dialogs are found by walking the fragment managers down through added child
 * fragments. Texts are collected by a depth-first walk of the view tree that skips hidden
 * branches.
 */
package org.syvotor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.internal.NavigationMenuItemView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.syvotor.android.activity.OrderActivity;
import org.syvotor.constants.EnumConstants;

/** Starts the app logged in and works its screens as a user does. */
public abstract class LoggedInTestCase extends ServerTestCase {
    /**
     * The rider's number for every login here; tests also look the user up on the server by it.
     */
    protected static final String PHONE = "+37060012345";

    /** Logs in, starts the app at RootActivity and returns the OrderActivity it opens. */
    protected OrderActivity openOrderScreen() {
        storeLogin(PHONE);
        return startApp().get();
    }

    /** As start(cls), for a menu screen started to show this fragment. */
    protected <T extends Activity> T start(Class<T> cls, EnumConstants.FRAGMENT fragment) {
        // The intent must start cls and carry this fragment in its "fragment" extra. Comparing
        // with == is enough because enum constants are single instances.
        return open(cls, started(opening(cls).and(i -> fragment == i.getSerializableExtra("fragment")))).get();
    }

    /** Taps the drawer item with this id. */
    protected void menu(OrderActivity activity, int itemId) {
        // Drawer rows are NavigationMenuItemView views matched by menu item id; idle afterwards
        // lets the work the click posted run.
        View item = find(activity.findViewById(R.id.menuFrame),
                v -> v instanceof NavigationMenuItemView && ((NavigationMenuItemView) v).getItemData().getItemId() == itemId);
        assertNotNull("drawer item shown", item);
        item.performClick();
        idle();
    }

    /** The dialog shown under the app's dialog tag by the activity or any of its fragments, or null. */
    protected DialogFragment shownDialog(Activity activity) {
        return dialogIn(((FragmentActivity) activity).getSupportFragmentManager());
    }

    private static DialogFragment dialogIn(FragmentManager fm) {
        // The walk is depth-first: this manager's own dialog wins, then each added child
        // fragment's manager in list order. Fragments that are not added are skipped.
        DialogFragment f = dialog(fm);
        if (f != null) {
            return f;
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
        // alertShown waits until the dialog exists. The text check covers every view in its
        // window, not only the message.
        AlertDialog dialog = alertShown(() -> shownDialog(activity));
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains(text));
        press(dialog, button);
    }

    /** HTTP status of a GET of the stand-in's REST path with this access token. */
    protected int restStatus(String path, String accessToken) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        // The bearer token makes the status show whether the server still accepts the token: 200
        // before logout, 401 after.
        c.setRequestProperty("Authorization", "Bearer " + accessToken);
        try {
            return c.getResponseCode();
        } finally {
            // Disconnecting in finally releases the connection even when getResponseCode throws.
            c.disconnect();
        }
    }

    /** Every shown text under root, one per line: what the user reads. */
    protected static String texts(View root) {
        StringBuilder s = new StringBuilder();
        collect(root, s);
        return s.toString();
    }

    private static void collect(View v, StringBuilder s) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Every other TextView, including buttons and edit fields, adds
        // one line.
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
