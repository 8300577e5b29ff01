/*
 * Exercises the library's screen bases through the app's real menu screens against a test server.
 * Each test logs in where needed and opens a host activity with a FRAGMENT value. It then waits
 * for the progress bar to turn GONE, as the sign that loading has finished, before acting on the
 * views. openAddCard covers the shared path to the add-card form, and the shownFragment, text,
 * dialog, alert and press helpers are inherited from ServerTestCase.
 */
package com.prilevel.androidtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.prilevel.androidtools.ui.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.syvotor.R;
import org.syvotor.ServerTestCase;
import org.syvotor.android.Functions;
import org.syvotor.android.activity.menu.DetailsActivity;
import org.syvotor.android.activity.menu.InfoActivity;
import org.syvotor.android.fragment.OrdersHistoryFragment;
import org.syvotor.android.fragment.payments.PaymentCardAddFragment;
import org.syvotor.android.fragment.payments.PaymentsFragment;
import org.syvotor.constants.EnumConstants.FRAGMENT;

/**
 * The library's activity, fragment, dialog and list bases through the app's menu screens, opened
 * as the menu opens them (the FRAGMENT in the "fragment" extra).
 */
public class ScreensTest extends ServerTestCase {

    @Test
    public void hostOpensTheFragmentOfItsExtraAndBackGoesBackThroughTheChain() {
        InfoActivity activity = openAddCard();
        assertTrue(shownFragment(activity) instanceof PaymentCardAddFragment);
        assertEquals(app.getString(R.string.title_add_payment_card), text(activity, R.id.textTitle));

        // The first back pops the add-card fragment to the payments one and keeps the activity
        // open; only the second back finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment(activity) instanceof PaymentsFragment);
        assertEquals(app.getString(R.string.title_payment_methods), text(activity, R.id.textTitle));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardFieldsAreFormattedAsTheCardValidationReadsThem() {
        InfoActivity activity = openAddCard();
        EditText number = activity.findViewById(R.id.editCardNumber);
        EditText date = activity.findViewById(R.id.editCardDate);

        // Each append is one edit, so "41111" shows as 4111-1, because a dash goes in before the
        // fifth digit.
        number.getText().append("41111");
        assertEquals("4111-1", number.getText().toString());
        // Deleting the fifth digit also drops the dash, since no digit follows it any more.
        number.getText().delete(5, 6);
        assertEquals("4111", number.getText().toString());
        // setText's spaces are stripped, leaving 15 digits; appending "19" makes 17 digits, and
        // the cap of 16 drops the final 9.
        number.setText("4111 1111 1111 111");
        number.getText().append("19");
        assertEquals("4111-1111-1111-1111", number.getText().toString());
        // The typed slash is discarded and reinserted: the keys 1, /, 2, 2, 7 leave the digits
        // 1227, shown as 12/27.
        for (char c : "1/227".toCharArray())
            date.getText().append(c);
        assertEquals("12/27", date.getText().toString());

        // Number and date pass PaymentSdkHelper's checks; the next one, the empty CVC, stops it.
        activity.findViewById(R.id.btnSubmit).performClick();
        // The message comes from the SDK module's resources, hence the other R class.
        assertEquals(app.getString(taksi.mypossdk.R.string.error_invalid_card_cvc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogShowsItsParamsAndCallsItsListener() {
        FragmentActivity activity = openMenuScreen(DetailsActivity.class, FRAGMENT.ABOUT);
        List<Integer> clicks = new ArrayList<>();
        // Records which button the listener receives, so the check below can confirm that the
        // positive one was reported.
        Functions.getInstance().confirmDelete(activity, activity.getSupportFragmentManager(), (d, which) -> clicks.add(which));
        idle();

        AlertDialog alert = alert(dialog(activity));
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.confirm), shadowOf(alert).getTitle().toString());
        assertEquals(app.getString(R.string.msg_delete_confirm), shadowOf(alert).getMessage().toString());
        assertEquals(app.getString(R.string.cancel), alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(app.getString(R.string.delete), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        // Pressing a button also dismisses the dialog fragment, so none is left.
        assertNull(dialog(activity));
    }

    @Test
    public void emptyHistoryShowsTheListsEmptyView() {
        // Uses its own login, whose order history the assertions below expect to be empty.
        logIn("+37060000002");
        FragmentActivity activity = openMenuScreen(InfoActivity.class, FRAGMENT.ORDERS_HISTORY);
        assertTrue(shownFragment(activity) instanceof OrdersHistoryFragment);
        View progress = activity.findViewById(R.id.progressBar);
        // The progress bar turning GONE marks the end of loading; reading the list any earlier
        // would race with the load.
        waitFor(() -> progress.getVisibility() == View.GONE);

        RecyclerView list = activity.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getItemCount());
        TextView empty = activity.findViewById(R.id.viewEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.text_no_orders), empty.getText().toString());
        // shown with the list's empty-view animation
        assertFalse(shadowOf(empty).getAnimations().isEmpty());
    }

    /** Logged in, the payments screen from the menu, then its add-card button. */
    private InfoActivity openAddCard() {
        logIn("+37060000001");
        loadStaticData();
        InfoActivity activity = openMenuScreen(InfoActivity.class, FRAGMENT.PAYMENTS);
        assertTrue(shownFragment(activity) instanceof PaymentsFragment);
        View progress = activity.findViewById(R.id.progressBar);
        waitFor(() -> progress.getVisibility() == View.GONE);
        activity.findViewById(R.id.btnAddCard).performClick();
        // Idles so the fragment transaction started by the button completes before the caller
        // looks for the form's views.
        idle();
        return activity;
    }
}
