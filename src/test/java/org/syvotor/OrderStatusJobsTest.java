/*
 * Drives the order-status screen through a rider's order, from placing it to paying and rating,
 * and checks the views against the order the server object stores. Each test builds on the
 * OrderTestCase helpers: driverComing extends orderToAirport and waits for the car line, and
 * tripDone extends driverComing and waits for the completion fragment. Server calls such as
 * assignDriver, board, release, driverArrived and cancelByDriver change only the server's copy of
 * the order. The screen sees a change only on a later status poll, so every such call is followed
 * by untilShown before the test asserts on views. Most assertions read lastOrder and the visible
 * views together.
 */
package org.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenlalio.mobilepaymentssdk.holder.PaymentCardHolder;
import com.prilevel.androidtools.network.HttpHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.syvotor.android.Functions;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.activity.menu.InfoActivity;
import org.syvotor.android.controller.PrivatePreferencesController;
import org.syvotor.android.dialog.SearchingTaxiDialog;
import org.syvotor.android.fragment.OrderCompleteFragment;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.http.answer.socketproxy.CardCreateAnswer;
import org.syvotor.http.request.card.CardCreateRequest;
import org.syvotor.stub.TaxiState;

/** Ordering jobs on the order-status screen (InfoActivity with ORDER_STATUS, then ORDER_COMPLETE). */
public class OrderStatusJobsTest extends OrderTestCase {

    /** Waits for the condition while the status line polls; each wait jumps over the reconnect delay. */
    private void untilShown(BooleanSupplier condition) {
        // The condition is checked before any idling, so a state the screen already shows returns
        // at once. Only on a miss does idleFor run the main-looper tasks due within the next 10
        // seconds of Robolectric's clock, so a scheduled poll fires without a real wait before
        // await tries again.
        await(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return false;
        });
    }

    /** The placed order with its driver assigned, as the status screen shows it. */
    private InfoActivity driverComing() {
        InfoActivity info = orderToAirport();
        // The server's assignment only shows after a poll, so the wait on the car line proves that
        // a poll ran; an empty car line is taken to mean no driver yet.
        server.assignDriver(lastOrder().getId());
        untilShown(() -> text(info, R.id.textCar).length() > 0);
        return info;
    }

    /** The trip of a placed order driven to its end by the stand-in, up to the completion screen. */
    private InfoActivity tripDone() {
        InfoActivity info = driverComing();
        String id = lastOrder().getId();
        // Boarding comes before release, as a trip starts before it ends; the next poll then
        // replaces the status fragment with OrderCompleteFragment.
        server.board(id);
        server.release(id);
        untilShown(() -> shownFragment(info) instanceof OrderCompleteFragment);
        return info;
    }

    private static List<String> items(DialogFragment dialog) {
        // Reads the alert's list items through its Robolectric shadow and turns each CharSequence
        // into a String, so tests find a reason's position by its text with indexOf and click that
        // index.
        return Arrays.asList(shadowOf(alert(dialog)).getItems()).stream().map(String::valueOf).toList();
    }

    // The status screen stops before the server confirms the order: the late answer keeps the
    // order, and on return the search shows for it, with no second order.
    @Test
    public void orderConfirmedWhileTheStatusScreenIsStopped() {
        OrderActivity order = openOrderActivity();
        chooseAddresses(order, "Gedimino 9", "Gedimino pr. 9", "Airport", "Airport");
        order.findViewById(R.id.btnSubmit).performClick();
        ActivityController<InfoActivity> info = open(InfoActivity.class, started(InfoActivity.class));
        // The screen is paused and stopped right after opening, so the server's answer to the
        // submit arrives while it is stopped; the next wait checks the server, because a stopped
        // screen shows nothing.
        info.pause().stop();
        await(() -> !server.getOrders().isEmpty());
        // The extra second lets the answer reach the app while it is still stopped, before start
        // and resume bring it back.
        pause(1000);
        info.start().resume();
        Fragment status = shownFragment(info.get());
        await(() -> dialog(status) instanceof SearchingTaxiDialog);
        // A single order at the server shows that coming back did not submit the order a second
        // time.
        assertEquals(1, server.getOrders().size());
    }

    // J23: while a taxi is searched for, the rider sees it and can cancel (SearchingTaxiDialog).
    @Test
    public void searchingForTaxiWithCancel() {
        InfoActivity info = orderToAirport();
        Fragment status = shownFragment(info);
        await(() -> dialog(status) instanceof SearchingTaxiDialog && dialog(status).getDialog() != null);
        assertEquals("Searching for a driver. The order is cancelled if none is found in 10 min.",
                shadowOf((ProgressDialog) dialog(status).getDialog()).getMessage());
        // On the search dialog the positive button is the cancel action; it brings up the reasons
        // dialog, which shown then takes from the activity.
        press(dialog(status), DialogInterface.BUTTON_POSITIVE);
        DialogFragment reasons = shown(info);
        // The next status poll still finds the order new: the reasons stay, with no search over them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        pause(3000);
        assertNull(dialog(status));
        // While searching, nobody can have failed to come.
        assertFalse(items(reasons).contains("The driver did not come"));
        // The index comes from the item text, so the test does not depend on where a reason sits
        // in the list; the server stores this reason as id 1.
        shadowOf(alert(reasons)).clickOnItem(items(reasons).indexOf("Changed my mind"));
        press(reasons, DialogInterface.BUTTON_POSITIVE);
        // The screen finishing is the sign that the cancel answer came back.
        await(info::isFinishing);
        assertEquals(TaxiState.CANCELED, lastOrder().getStatus());
        assertEquals(1, lastOrder().getCancelReasonId());
    }

    // J24: cancel a taxi that is coming, with a reason that must be chosen (SelectCancelReasonDialog).
    @Test
    public void cancelWithReason() {
        InfoActivity info = driverComing();
        // With a driver assigned, the same submit button acts as cancel.
        info.findViewById(R.id.btnSubmit).performClick();
        DialogFragment reasons = shown(info);
        // Pressing positive with no reason chosen must only raise a toast and keep the dialog
        // added, as the next two lines check.
        press(reasons, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Select a reason.", ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.isAdded());
        shadowOf(alert(reasons)).clickOnItem(items(reasons).indexOf("Waiting too long"));
        press(reasons, DialogInterface.BUTTON_POSITIVE);
        await(info::isFinishing);
        assertEquals(TaxiState.CANCELED, lastOrder().getStatus());
        // The server stores "Waiting too long" as reason id 2.
        assertEquals(2, lastOrder().getCancelReasonId());
    }

    // J25: no free taxi found: the rider is offered the same order again and takes it.
    @Test
    public void repeatWhenNoTaxiWasFound() {
        InfoActivity info = orderToAirport();
        Fragment status = shownFragment(info);
        String first = lastOrder().getId();
        // The driver cancels with the reason code NoFreeTaxi, and the screen answers it by
        // offering a repeat order.
        server.cancelByDriver(first, "NoFreeTaxi");
        // The fragment and its inner Dialog are both checked for null before the message is read,
        // since the fragment can be added before its Dialog exists.
        untilShown(() -> dialog(status) != null && dialog(status).getDialog() != null
                && shadowOf(alert(dialog(status))).getMessage().equals("No free driver was found. Order again?"));
        press(dialog(status), DialogInterface.BUTTON_POSITIVE);
        // Two stored orders means the positive button placed a new order; the first one stays
        // under its own id.
        await(() -> server.getOrders().size() == 2);
        TaxiState.Order again = lastOrder();
        assertEquals(TaxiState.NEW, again.getStatus());
        // The car types of the new order must match the first order's, so the repeat keeps the
        // rider's choice.
        assertEquals(server.getOrder(first).getCarTypes(), again.getCarTypes());
        await(() -> dialog(status) instanceof SearchingTaxiDialog);
        // The screen stays open and shows the search for the new order instead of finishing.
        assertFalse(info.isFinishing());
    }

    // J26: driver and car as the order-status line reports them.
    @Test
    public void driverAndCarShown() {
        InfoActivity info = driverComing();
        // The server's assignment gives driver 101 and moves the status to IN_PROGRESS, before any
        // boarding.
        assertEquals(101, lastOrder().getDriverId());
        assertEquals(TaxiState.IN_PROGRESS, lastOrder().getStatus());
        // The name is looked up under viewHeader rather than in the whole activity, and the
        // expected text keeps its trailing comma.
        assertEquals("Jonas,", text(info.findViewById(R.id.viewHeader), R.id.textDriverName));
        assertEquals("White Toyota Prius, ABC101", text(info, R.id.textCar));
        assertEquals("Permit No. LT-101", text(info, R.id.textDriverPermitNumber));
        assertEquals("4.6", text(info, R.id.textDriverRating));
        // The minutes come from the server's estimate, so only the shape of the sentence is
        // matched.
        assertTrue(text(info, R.id.textDescription).matches("The driver arrives in \\d+ min\\."));
        assertEquals(View.VISIBLE, info.findViewById(R.id.viewOrderInfo).getVisibility());
    }

    // J27: call the driver (the dialer opens with the driver's number; without telephony a message).
    @Test
    public void callTheDriver() {
        InfoActivity info = driverComing();
        // With telephony turned off the button only shows the error toast; with it turned back on,
        // the same button starts ACTION_DIAL.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        info.findViewById(R.id.btnCall).performClick();
        assertEquals(app.getString(R.string.error_no_telephony), ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        info.findViewById(R.id.btnCall).performClick();
        // Takes the launched intent that matches the predicate.
        Intent dial = started(i -> Intent.ACTION_DIAL.equals(i.getAction()));
        // The stand-in's driver 101 has the phone +3706000101.
        assertEquals("tel:+3706000101", dial.getDataString());
    }

    // J28: the driver has arrived: a notice (DriverArriveDialog), and cancelling is no longer offered.
    @Test
    public void driverArrivedNotice() {
        InfoActivity info = driverComing();
        Fragment status = shownFragment(info);
        server.driverArrived(lastOrder().getId());
        // Arrival is detected by the DriverArrive tag in the status fragment's own fragment
        // manager.
        untilShown(() -> status.getChildFragmentManager().findFragmentByTag("DriverArrive") != null);
        assertEquals(app.getString(R.string.msg_driver_arrived), text(info, R.id.textDescription));
        // A GONE submit button means cancelling is no longer offered once the driver is there.
        assertEquals(View.GONE, info.findViewById(R.id.btnSubmit).getVisibility());
    }

    // J29: an active order is resumed when the app starts again; no second order is made.
    @Test
    public void activeOrderResumedOnStart() {
        orderToAirport();
        String id = lastOrder().getId();
        // Opening the map screen again while the server holds an active order makes it start
        // InfoActivity for that order instead of staying on the map.
        OrderActivity again = openOrderActivity();
        Intent resumed = started(InfoActivity.class);
        assertEquals(id, resumed.<OrderHolder>getParcelableExtra(OrderHolder.class.getName()).getId());
        // The launched intent is opened by hand, since Robolectric does not start the launched
        // activity itself.
        InfoActivity info = open(InfoActivity.class, resumed).get();
        server.assignDriver(id);
        untilShown(() -> text(info, R.id.textCar).equals("White Toyota Prius, ABC101"));
        assertEquals("Gedimino pr. 9", text(info, R.id.textFrom));
        assertEquals(1, server.getOrders().size());
    }

    // The rider leaves the map screen before the server answered whether an order is to be resumed.
    @Test
    public void leavingBeforeTheResumeAnswer() {
        OrderActivity order = openOrderActivity();
        // The screen is finished and destroyed at once, so the resume answer arrives with no live
        // activity. The 1.5 s pause gives that answer time to arrive, and assertNoCrash reports
        // any error its callback raised.
        order.finish();
        orderScreen.pause().stop().destroy();
        pause(1500);
        assertNoCrash();
    }

    // J30: a card trip ends waiting for the rider to confirm the payment; then the rating opens.
    @Test
    public void confirmPaymentAfterTrip() {
        storeLogin(PHONE);
        PaymentCardHolder card = new PaymentCardHolder();
        card.setType("4");
        card.setLastDigits("4242");
        card.setExpireMonth(12);
        card.setExpireYear(30);
        card.setToken("card-token");
        // The card is registered through the app's own HTTP request before any order is made.
        // setPayCard(true) then makes the order a card payment.
        HttpHelper.getInstance().get(app, new CardCreateRequest(app, card), new CardCreateAnswer(app, null));
        new PrivatePreferencesController(app).setPayCard(true);
        InfoActivity info = tripDone();
        TaxiState.Order order = lastOrder();
        // The CARD attribute marks a card order; its trip stops at payment confirmation, with the
        // rating hidden.
        assertEquals(TaxiState.CARD, order.getAttributes());
        assertFalse(order.isPayConfirmed());
        assertEquals(app.getString(R.string.title_pay_confirm), text(info, R.id.textTitle));
        assertEquals(View.GONE, info.findViewById(R.id.layoutRating).getVisibility());
        assertEquals(app.getString(R.string.template_pay_card, order.getPrice()), text(info, R.id.textPayCard));
        // Submit may start disabled, so the test waits for it to be enabled before clicking.
        await(() -> info.findViewById(R.id.btnSubmit).isEnabled());
        info.findViewById(R.id.btnSubmit).performClick();
        // The rating showing after the click is the sign that the confirmation answer came back.
        await(() -> info.findViewById(R.id.layoutRating).getVisibility() == View.VISIBLE);
        assertTrue(lastOrder().isPayConfirmed());
        // The card entry of the pay map must equal the full trip price, within 0.001 to allow for
        // double rounding.
        assertEquals(order.getPrice(), lastOrder().getPay().get("card").getAsDouble(), 0.001);
        assertFalse(info.isFinishing());
    }

    // J31: rate the driver after the trip; a low rating needs a comment.
    @Test
    public void rateTheDriver() {
        InfoActivity info = tripDone();
        assertEquals("Jonas", text(info, R.id.textDriverName));
        assertEquals(Functions.getInstance().formatPrice(lastOrder().getPrice()), text(info, R.id.textPrice));
        ((RatingBar) info.findViewById(R.id.ratingBar)).setRating(2);
        info.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.error_no_trip_comments), ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.editComments)).setText("Came late");
        info.findViewById(R.id.btnSubmit).performClick();
        await(info::isFinishing);
        assertEquals(4, lastOrder().getRating());
        assertEquals("Came late", lastOrder().getRatingComments());
    }
}
