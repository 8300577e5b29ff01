/*
 * Tests ordering from the map screen through the address, more-details and status screens against
 * the test server. Screens that the map screen opens for a result are started from the captured
 * intent, and their result is handed back with receiveResult; back does the same after a back key
 * press. OrderTestCase supplies the helpers that choose addresses, place the order and wait with
 * await. Each test ends by checking the order the server stored, through lastOrder. One-element
 * Intent arrays let helpers return both the opened screen and the intent that started it.
 */
package org.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.syvotor.android.activity.LoginActivity;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.activity.OrderMoreDetailsActivity;
import org.syvotor.android.activity.RootActivity;
import org.syvotor.android.activity.SelectAddressesActivity;
import org.syvotor.android.activity.menu.InfoActivity;
import org.syvotor.android.adapter.ListCarTypesAdapter;
import org.syvotor.android.dialog.PolicyDialog;
import org.syvotor.android.fragment.OrderStatusFragment;
import org.syvotor.stub.TaxiState;

/** Ordering jobs on the map screen, the address screen and the more-details screen. */
public class OrderJobsTest extends OrderTestCase {

    /** The car type row whose title is given. */
    private static View row(OrderActivity order, String title) {
        // Only rows attached to the list are scanned, so a row scrolled out of view ends in the
        // AssertionError.
        RecyclerView list = order.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.textTitle).equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no car type row " + title);
    }

    /** Opens the more-details screen with the map screen's intent. */
    private OrderMoreDetailsActivity moreDetails(OrderActivity order, Intent[] intent) {
        // The captured intent goes into intent[0] before the screen opens, so back can later
        // deliver the result against it.
        order.findViewById(R.id.btnMore).performClick();
        intent[0] = started(OrderMoreDetailsActivity.class);
        return open(OrderMoreDetailsActivity.class, intent[0]).get();
    }

    /** Back on a screen the map screen opened for a result hands that result back. */
    private static void back(OrderActivity order, Intent intent, Activity screen) {
        // The key goes to the screen itself; the result it set is then handed to the map screen by
        // hand.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(order).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    // J14: pick-up and drop-off found by typing, with suggestions from the server.
    @Test
    public void pickUpAndDropOffBySearch() {
        OrderActivity order = openOrderActivity();
        Intent[] intent = new Intent[1];
        SelectAddressesActivity select = editAddresses(order, intent);
        // The address screen opens with the pick-up field focused; picking a pick-up moves the
        // focus to the destination.
        assertTrue(select.findViewById(R.id.editStreetFrom).isFocused());
        pick(select, R.id.editStreetFrom, "Gedimino 9", "Gedimino pr. 9");
        // The label names the city of the picked address.
        assertEquals("From - Vilnius", text(select, R.id.textLabelFrom));
        assertTrue(select.findViewById(R.id.editStreetTo).isFocused());
        pick(select, R.id.editStreetTo, "airport", "Vilnius Airport");
        // A complete destination closes the screen with both addresses.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The result is delivered against the intent that opened the screen.
        shadowOf(order).receiveResult(intent[0], Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("Gedimino pr. 9", text(order, R.id.textFrom));
        assertEquals("To: Vilnius, Rodūnios kelias 10A", text(order, R.id.textLabelTo));
        assertEquals("Vilnius Airport", text(order, R.id.textTo));
        // The submit bar shows only once both addresses are set.
        assertEquals(View.VISIBLE, order.findViewById(R.id.layoutSubmit).getVisibility());
    }

    // A search the server finds nothing for: the suggestions go away and nothing can be submitted.
    @Test
    public void addressSearchThatFindsNothing() {
        OrderActivity order = openOrderActivity();
        Intent[] intent = new Intent[1];
        SelectAddressesActivity select = editAddresses(order, intent);
        EditText street = select.findViewById(R.id.editStreetFrom);
        RecyclerView list = select.findViewById(R.id.listView);
        street.setText("Gedimino");
        // A first search shows suggestions; the next, which the server finds nothing for, hides
        // them again.
        await(() -> list.getVisibility() == View.VISIBLE);
        street.setText("Gedimino Nowhere");
        await(() -> list.getVisibility() == View.GONE);
        // With no address picked, submit stays disabled.
        assertFalse(select.findViewById(R.id.btnSubmit).isEnabled());
        back(order, intent[0], select);
        // Back without a pick returns RESULT_CANCELED and leaves the map screen empty; the submit
        // bar is INVISIBLE rather than GONE.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        assertEquals("", text(order, R.id.textFrom));
        assertEquals(View.INVISIBLE, order.findViewById(R.id.layoutSubmit).getVisibility());
    }

    // J15: the addresses of the rider's last order are offered again, pick-up and destination apart.
    @Test
    public void lastAddressesAreOffered() {
        OrderActivity order = openOrderActivity();
        chooseAddresses(order, "Pilies 4", "Pilies g. 4", "station", "Railway Station");
        // Placing an order keeps these addresses as the rider's last ones.
        placeOrder(order);
        await(() -> !server.getOrders().isEmpty());
        Intent[] intent = new Intent[1];
        SelectAddressesActivity select = editAddresses(order, intent);
        // An empty query offers the last addresses; the pick-up is listed with its city appended.
        pick(select, R.id.editStreetFrom, "", "Pilies g. 4, Vilnius");
        pick(select, R.id.editStreetTo, "", "Railway Station");
        // The result code is passed on as the screen set it, not assumed to be OK.
        shadowOf(order).receiveResult(intent[0], shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("From: Vilnius, Pilies g. 4", text(order, R.id.textLabelFrom));
        assertEquals("Railway Station", text(order, R.id.textTo));
    }

    // J13: location granted at the prompt is asked for at once; the map never answers here, so no
    // map centre or device location proposes a pick-up.
    @Test
    public void noPickUpFromTheMapWithoutPlayServices() {
        OrderActivity order = openOrderActivity();
        ShadowLog.clear();
        // The fine permission is granted in the shadow before the callback, so the app finds it
        // held when it asks for a location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A mixed answer: coarse denied, fine granted.
        order.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Without Play services the location library logs that its service is missing.
        await(() -> ShadowLog.getLogsForTag("GoogleApiManager").stream().anyMatch(log -> log.msg.contains("location")));
        // The map library's own text stands where the map would be.
        assertTrue(showsText(order.findViewById(R.id.fragment), "Google Play services"));
        // Even after the location button and a 2 s wait the pick-up stays empty, because no
        // location ever arrives.
        order.findViewById(R.id.btnLocation).performClick();
        pause(2000);
        assertEquals("", text(order, R.id.textFrom));
        Intent[] intent = new Intent[1];
        editAddresses(order, intent);
        // The address screen is opened without a location extra.
        assertNull(intent[0].getParcelableExtra("location"));
    }

    // J16: taxis near the pick-up are asked for once it is chosen, and again every 2 s while the screen shows.
    @Test
    public void taxisNearThePickUp() {
        OrderActivity order = openOrderActivity();
        chooseAddresses(order, "Gedimino 9", "Gedimino pr. 9", "airport", "Vilnius Airport");
        // Without the map the fetched taxis are not drawn; the poll goes on with the stand-in's answers.
        await(() -> taxiRequests() >= 2);
        // The query carries the pick-up's coordinates, with the trailing zero of 25.2800 dropped.
        assertTrue(server.getRequests().contains("GET /api/client/taxi-on-map?lat=54.6869&lng=25.28"));
        // Stopping the screen must stop the poll.
        orderScreen.pause().stop();
        // The half second lets a request already under way arrive before the count is taken.
        pause(500);
        long asked = taxiRequests();
        pause(3000);
        // No request arrives in 3 s, longer than the 2 s period.
        assertEquals(asked, taxiRequests());
    }

    private long taxiRequests() {
        // Requests are counted by their request-line prefix, whatever the coordinates.
        return server.getRequests().stream().filter(r -> r.startsWith("GET /api/client/taxi-on-map?")).count();
    }

    // J17: route and price per car type; a type with no free car shows as busy and cannot be chosen.
    @Test
    public void routeAndPricesPerCarType() {
        // Taking this driver offline is what leaves Business with no free car below.
        server.getDriver(104).setOnline(false);
        OrderActivity order = openOrderActivity();
        chooseAddresses(order, "Gedimino 9", "Gedimino pr. 9", "airport", "Vilnius Airport");
        // 5.88 km at the stand-in's Vilnius tariffs: Standard 1.20 + 0.70/km, Economy 1.00 + 0.60/km.
        assertEquals("5.30 €", text(row(order, "Standard"), R.id.textPrice));
        // Prices are shown to the tenth: 1.20 + 0.70 × 5.88 = 5.316 appears as 5.30, and 1.00 +
        // 0.60 × 5.88 = 4.528 as 4.50.
        assertEquals("4.50 €", text(row(order, "Economy"), R.id.textPrice));
        // The same text view shows the wait for a type with a free car and "Busy" for one without.
        assertEquals("~ 1 min", text(row(order, "Standard"), R.id.textView));
        View business = row(order, "Business");
        assertEquals("Busy", text(business, R.id.textView));
        business.performClick();
        // A busy row ignores the click and stays unselected.
        assertFalse(business.isSelected());

        // Rows are recycled: the busy row's view bound to Standard is at full alpha, and the
        // Standard row's view bound to Business is no longer a toggle for Standard.
        RecyclerView list = order.findViewById(R.id.listView);
        ListCarTypesAdapter adapter = (ListCarTypesAdapter) list.getAdapter();
        View standard = row(order, "Standard");
        // Both adapter positions are taken first, so each view can be rebound to the other row's
        // data.
        int standardAt = list.getChildAdapterPosition(standard), businessAt = list.getChildAdapterPosition(business);
        adapter.bindViewHolder((ListCarTypesAdapter.ViewHolder) list.getChildViewHolder(business), standardAt);
        // Bound to Standard, the busy row's view must be back at full alpha.
        assertEquals(1f, business.getAlpha(), 0);
        adapter.bindViewHolder((ListCarTypesAdapter.ViewHolder) list.getChildViewHolder(standard), businessAt);
        standard.performClick();
        // The click on the rebound view must toggle the row it now shows: Standard, at standardAt
        // in the adapter's list.
        assertTrue(adapter.getList().get(standardAt).isChecked());
    }

    // J18: car types chosen in the list (details in CarTypeDetailsDialog) go into the order.
    @Test
    public void chooseCarTypes() {
        OrderActivity order = openOrderActivity();
        chooseAddresses(order, "Gedimino 9", "Gedimino pr. 9", "airport", "Vilnius Airport");
        // Standard and Ride start out selected.
        assertTrue(row(order, "Standard").isSelected() && row(order, "Ride").isSelected());
        row(order, "Standard").performClick();
        row(order, "Ride").performClick();
        order.findViewById(R.id.btnSubmit).performClick();
        // With both deselected no type is left, and submit is refused with a toast.
        assertEquals("Select a car type.", ShadowToast.getTextOfLatestToast());
        // The info icon opens the details dialog under the tag CarTypeDetails; idle lets the
        // fragment transaction run first.
        row(order, "Economy").findViewById(R.id.imageInfo).performClick();
        idle();
        DialogFragment details = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("CarTypeDetails");
        assertEquals("Economy", text(details.requireView(), R.id.textTitle));
        assertEquals("1.00 €", text(details.requireView(), R.id.textBoardingPrice));
        // The waiting price the stand-in charges per minute.
        assertEquals("0.15 / min", text(details.requireView(), R.id.textStillPrice));
        details.dismiss();
        row(order, "Economy").performClick();
        placeOrder(order);
        await(() -> !server.getOrders().isEmpty());
        // With only Economy chosen, the server gets the car types value 1.
        assertEquals(1, lastOrder().getCarTypes());
    }

    // J20, J21: comments and a business trip chosen on the more-details screen go into the order.
    @Test
    public void businessTripWithComments() {
        OrderActivity order = openOrderActivity();
        chooseAddresses(order, "Gedimino 9", "Gedimino pr. 9", "airport", "Vilnius Airport");
        Intent[] intent = new Intent[1];
        OrderMoreDetailsActivity more = moreDetails(order, intent);
        more.findViewById(R.id.menuTripType).performClick();
        DialogFragment select = shown(more);
        assertEquals("Business trip", shadowOf(alert(select)).getItems()[1]);
        // The trip-type list has Business trip second, so item 1 chooses it.
        shadowOf(alert(select)).clickOnItem(1);
        assertEquals("Business trip", text(more.findViewById(R.id.menuTripType), R.id.textDescription));
        // A business trip locks the payment row, and the map screen then shows company payment.
        assertFalse(more.findViewById(R.id.menuPayments).isEnabled());
        ((EditText) more.findViewById(R.id.editComments)).setText("Door 3, ring twice");
        // The comment is carried over by back alone; this screen has no submit.
        back(order, intent[0], more);
        assertEquals("Business trip", text(order, R.id.textTripType));
        assertEquals("Paid by the company", text(order, R.id.textPayments));
        placeOrder(order);
        await(() -> !server.getOrders().isEmpty());
        assertEquals(TaxiState.CLIENT_COMPANY, lastOrder().getAttributes());
        assertEquals("Door 3, ring twice", lastOrder().getComments());
    }

    // J19: an order for later, within the configured days; the prior order then locks the time.
    @Test
    public void orderForLater() {
        // Prior orders may be up to 3 days ahead.
        server.setConfig("max_prior_order_days", "3");
        OrderActivity order = openOrderActivity();
        chooseAddresses(order, "Gedimino 9", "Gedimino pr. 9", "airport", "Vilnius Airport");
        Intent[] intent = new Intent[1];
        OrderMoreDetailsActivity more = moreDetails(order, intent);
        assertEquals("Now", text(more.findViewById(R.id.menuOrderTime), R.id.textDescription));
        // The time row is enabled once the server confirms that prior orders are allowed.
        await(() -> more.findViewById(R.id.menuOrderTime).isEnabled());
        more.findViewById(R.id.menuOrderTime).performClick();
        DialogFragment picker = shown(more);
        DatePicker date = alert(picker).findViewById(R.id.date_picker);
        // The picker's latest date is now plus 3 × 86,400,000 ms, within a minute.
        assertEquals(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3), date.getMaxDate(), 60_000);
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow at 12:30, inside the 3-day window.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = alert(picker).findViewById(R.id.time_picker);
        time.setHour(12);
        time.setMinute(30);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The row now shows the chosen time.
        assertTrue(text(more.findViewById(R.id.menuOrderTime), R.id.textDescription).endsWith("12:30"));
        back(order, intent[0], more);
        InfoActivity info = placeOrder(order);
        await(() -> !server.getOrders().isEmpty());
        when.set(Calendar.HOUR_OF_DAY, 12);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        // Seconds and milliseconds are cleared before comparing, so the arrival time sent must be
        // exactly tomorrow at 12:30 on the whole minute.
        assertEquals(when.getTimeInMillis(), lastOrder().getArrivalTime());
        // A timed order is flagged PRIOR_ORDER.
        assertEquals(TaxiState.PRIOR_ORDER, lastOrder().getAttributes());
        OrderStatusFragment status = (OrderStatusFragment) shownFragment(info);
        // The status screen's dialog must be created, not only added, before its message can be
        // read.
        await(() -> dialog(status) != null && dialog(status).getDialog() != null);
        assertEquals(app.getString(R.string.msg_order_in_progress), shadowOf(alert(dialog(status))).getMessage());

        // The app starts again: the waiting prior order is known, so no second time can be set.
        OrderActivity again = openOrderActivity();
        await(() -> again.findViewById(R.id.badge).getVisibility() == View.VISIBLE);
        chooseAddresses(again, "Pilies 4", "Pilies g. 4", "airport", "Vilnius Airport");
        OrderMoreDetailsActivity locked = moreDetails(again, intent);
        // The map screen tells the details screen that a prior order is waiting.
        assertTrue(intent[0].getBooleanExtra("priorOrder", false));
        // The pause gives the screen time to enable the row if it were going to, so the check
        // below cannot pass early.
        pause(1500);
        assertFalse(locked.findViewById(R.id.menuOrderTime).isEnabled());
    }

    // With prior orders switched off on the server, a time just picked is dropped, no time can be
    // chosen and the rider is told so.
    @Test
    public void priorOrdersSwitchedOff() {
        OrderActivity order = openOrderActivity();
        chooseAddresses(order, "Gedimino 9", "Gedimino pr. 9", "airport", "Vilnius Airport");
        Intent[] intent = new Intent[1];
        OrderMoreDetailsActivity more = moreDetails(order, intent);
        await(() -> more.findViewById(R.id.menuOrderTime).isEnabled());
        more.findViewById(R.id.menuOrderTime).performClick();
        DialogFragment picker = shown(more);
        // Prior orders are switched off while the picker is open, so the server refuses them only
        // when the time is confirmed.
        server.setConfig("allow_prior_order", "0");
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The toast comes after the server's answer, hence await.
        await(() -> app.getString(R.string.msg_prior_order_disabled).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(more.findViewById(R.id.menuOrderTime).isEnabled());
        assertEquals("Now", text(more.findViewById(R.id.menuOrderTime), R.id.textDescription));
        back(order, intent[0], more);
        // The arrival time handed back is -1, not the time that was picked.
        assertEquals(-1, shadowOf(more).getResultIntent().getLongExtra(OrderMoreDetailsActivity.ARRIVAL_TIME, 0));
    }

    // J22: a new rider, from the first start (language, policy, login with the SMS password), places
    // the order with the chosen addresses and car types; the status screen takes over.
    @Test
    public void placeOrder() {
        // RootActivity started with no intent goes through the first start: a language choice,
        // then the policy.
        RootActivity root = open(RootActivity.class, null).get();
        AlertDialog languages = alertShown(() -> dialog(root));
        // The first language in the list.
        shadowOf(languages).clickOnItem(0);
        press(languages, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialog(root) instanceof PolicyDialog);
        press(alertShown(() -> dialog(root)), DialogInterface.BUTTON_POSITIVE);
        // Accepting the policy leads to the login screen, where logInOnScreens completes the
        // login.
        started(LoginActivity.class);
        logInOnScreens(PHONE);
        OrderActivity order = open(OrderActivity.class, null).get();
        chooseAddresses(order, "Gedimino 9", "Gedimino pr. 9", "airport", "Vilnius Airport");
        InfoActivity info = placeOrder(order);
        await(() -> !server.getOrders().isEmpty());
        TaxiState.Order placed = lastOrder();
        assertEquals(PHONE, placed.getPhone());
        assertEquals(TaxiState.NEW, placed.getStatus());
        // The two types selected by default are sent as 4 + 8 = 12.
        assertEquals(4 + 8, placed.getCarTypes());
        assertEquals(0, placed.getAttributes());
        // The distance is in metres: 5880 within 20.
        assertEquals(5880, placed.getDistance(), 20);
        // The status screen shows the chosen addresses.
        assertEquals("Gedimino pr. 9", text(info, R.id.textFrom));
        assertEquals("Vilnius Airport", text(info, R.id.textTo));
    }

    // An order the server refuses (here: the app version is too old) shows the server's message.
    @Test
    public void refusedOrderShowsItsMessage() {
        OrderActivity order = openOrderActivity();
        chooseAddresses(order, "Gedimino 9", "Gedimino pr. 9", "airport", "Vilnius Airport");
        order.findViewById(R.id.btnSubmit).performClick();
        // From here on the server refuses this app version; the status screen then sends the order.
        server.setMinVersion(1000);
        InfoActivity info = open(InfoActivity.class, started(InfoActivity.class)).get();
        // The refusal closes the status screen.
        await(info::isFinishing);
        // The status screen closes, so the message must outlive it.
        assertEquals(app.getString(R.string.error_version_too_old), ShadowToast.getTextOfLatestToast());
        // Nothing was stored on the server.
        assertTrue(server.getOrders().isEmpty());
    }
}
