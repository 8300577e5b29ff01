/*
 * Tests the drawer's order history, the rating of a past order, and the prior-order screen against
 * the test server. Each test logs in with storeLogin and creates its orders on the server before
 * startApp, so the app's first load already sees them. menu and start then open InfoActivity with
 * the wanted fragment. Orders are placed with the app's own OrderCreateRequest through HttpHelper,
 * and finishedOrder runs one through the server's driver steps. Assertions read back the server's
 * copy of the order by its id.
 */
package org.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.syvotor.constants.EnumConstants.FRAGMENT.ORDERS_HISTORY;
import static org.syvotor.constants.EnumConstants.FRAGMENT.ORDER_PRIOR;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.android.material.navigation.NavigationView;
import com.prilevel.androidtools.network.HttpHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.activity.menu.InfoActivity;
import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.http.answer.socketproxy.order.OrderCreateAnswer;
import org.syvotor.http.request.order.OrderCreateRequest;
import org.syvotor.stub.TaxiState;

/** Past and prior orders from the drawer: the history list, a past order's rating, a prior order. */
public class HistoryJobsTest extends LoggedInTestCase {

    /**
     * Native graphics mode measures real text, so the row heights compared below are real values.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void historyListsTheFinishedOrders() {
        storeLogin(PHONE);
        // Created before startApp, so the history fetch finds it.
        finishedOrder();
        OrderActivity order = startApp().get();

        menu(order, R.id.menuOrdersHistory);
        InfoActivity history = start(InfoActivity.class, ORDERS_HISTORY);

        // The pick-up address only appears once the history has loaded, so the wait keys on it.
        waitFor(() -> texts(history.getWindow().getDecorView()).contains("Gedimino pr. 9"));
        String shown = texts(history.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Orders history") && shown.contains("Pilies g. 4"));
        // A row is as tall as its lines: the addresses end with the destination.
        View addresses = history.findViewById(R.id.layoutAddressFromTo);
        // The destination text's bottom equals the container's height, so the row adds no space
        // below its last line.
        assertEquals(addresses.findViewById(R.id.textTo).getBottom(), addresses.getHeight());
    }

    @Test
    public void pastOrderIsRatedThenTheRatingChangedThenDeleted() {
        storeLogin(PHONE);
        String id = finishedOrder();
        OrderActivity order = startApp().get();

        InfoActivity details = openPastOrder(order);
        String shown = texts(details.getWindow().getDecorView());
        // The driver's name is looked up through the driver id the server gave the order.
        assertTrue(shown, shown.contains(server.getDriver(server.getOrder(id).getDriverId()).getName()));
        ((RatingBar) details.findViewById(R.id.ratingBar)).setRating(4);
        // The server stores twice the star count, so four stars are saved as 8.
        details.findViewById(R.id.btnSubmit).performClick();
        waitFor(details::isFinishing);
        assertEquals(8, server.getOrder(id).getRating());

        // A low rating needs a comment.
        details = openPastOrder(order);
        // The reopened order shows the stored value back in stars: 8 / 2 = 4.
        assertEquals(4f, ((RatingBar) details.findViewById(R.id.ratingBar)).getRating(), 0);
        // Edit unlocks the rating before it can be changed.
        details.findViewById(R.id.btnEdit).performClick();
        ((RatingBar) details.findViewById(R.id.ratingBar)).setRating(1.5f);
        // A 1.5-star rating with no comment is refused with a toast, and the screen stays open.
        details.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Tell us in a comment what was wrong.", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.editComments)).setText("Late");
        // With a comment the same 1.5 stars go through and are stored as 3.
        details.findViewById(R.id.btnSubmit).performClick();
        waitFor(details::isFinishing);
        assertEquals(3, server.getOrder(id).getRating());
        assertEquals("Late", server.getOrder(id).getRatingComments());

        InfoActivity last = openPastOrder(order);
        // The saved comment is shown again on the next opening.
        assertEquals("Late", ((EditText) last.findViewById(R.id.editComments)).getText().toString());
        last.findViewById(R.id.btnDelete).performClick();
        // Delete asks for confirmation first; only after it does the server's rating go back to 0.
        answer(last, "Delete it?", DialogInterface.BUTTON_POSITIVE);
        waitFor(last::isFinishing);
        assertEquals(0, server.getOrder(id).getRating());
    }

    @Test
    public void priorOrderIsShownBehindTheBadgeAndCanBeCanceled() {
        storeLogin(PHONE);
        // An arrival time two hours ahead (2 × 3,600,000 ms) is positive, so createOrder marks the
        // order as a prior order.
        String id = createOrder(System.currentTimeMillis() + 2 * 3600_000L);
        ActivityController<OrderActivity> controller = startApp();
        OrderActivity order = controller.get();
        NavigationView drawer = order.findViewById(R.id.menuFrame);
        // The badge shows once the app knows of the waiting prior order, and the drawer's
        // prior-order item is then enabled.
        waitFor(() -> order.findViewById(R.id.badge).getVisibility() == View.VISIBLE);
        assertTrue(drawer.getMenu().findItem(R.id.menuPriorOrder).isEnabled());

        menu(order, R.id.menuPriorOrder);
        InfoActivity prior = start(InfoActivity.class, ORDER_PRIOR);
        String shown = texts(prior.getWindow().getDecorView());
        // "Blue door" is the comment createOrder gave the order.
        assertTrue(shown, shown.contains("Searching for a driver for your prior order.") && shown.contains("Blue door"));
        prior.findViewById(R.id.btnSubmit).performClick();
        answer(prior, "Cancel this order?", DialogInterface.BUTTON_POSITIVE);

        waitFor(prior::isFinishing);
        // The cancel moves the order to CANCELED on the server.
        assertEquals(TaxiState.CANCELED, server.getOrder(id).getStatus());
        assertEquals(3, server.getOrder(id).getCancelReasonId()); // "NoDriver"
        // The activity goes through stop and restart so it shows fresh state; after the cancel the
        // badge must hide and the item must be disabled.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> order.findViewById(R.id.badge).getVisibility() == View.GONE);
        assertFalse(drawer.getMenu().findItem(R.id.menuPriorOrder).isEnabled());
    }

    /** Opens the history from the drawer and taps its first order. */
    private InfoActivity openPastOrder(OrderActivity order) {
        // The same InfoActivity goes from the list to the details. layoutInfo is the first row
        // found in the tree, and btnSubmit appears only once the details are shown.
        menu(order, R.id.menuOrdersHistory);
        InfoActivity history = start(InfoActivity.class, ORDERS_HISTORY);
        waitFor(() -> history.findViewById(R.id.layoutInfo) != null);
        history.findViewById(R.id.layoutInfo).performClick();
        waitFor(() -> history.findViewById(R.id.btnSubmit) != null);
        return history;
    }

    /** An order placed, driven and ended as the server does it. */
    private String finishedOrder() {
        // -1 is not positive, so the order is for now, with attributes 0.
        String id = createOrder(-1);
        // Assign, board and release take the order from new to finished on the server.
        server.assignDriver(id);
        server.board(id);
        server.release(id);
        return id;
    }

    /** Places an order with the app's own request, as the order screen does. */
    private String createOrder(long arrivalTime) {
        OrderHolder order = new OrderHolder();
        order.setAddressFrom(address("Gedimino pr.", "9", 54.6869, 25.2800));
        order.setAddressTo(address("Pilies g.", "4", 54.6848, 25.2890));
        order.setCarTypes(4);
        order.setArrivalTime(arrivalTime);
        // A future arrival time gets attributes 2 and any other value gets 0.
        order.setAttributes(arrivalTime > 0 ? 2 : 0);
        order.setComments("Blue door");
        // The answer comes back directly from get; the answer object needs no callbacks because
        // nothing is shown, and its data carries the new order's id.
        return HttpHelper.getInstance().get(app, new OrderCreateRequest(app, order),
                new OrderCreateAnswer(app, null, null, null)).getData().getOrderId();
    }

    private static AddressFromMapHolder address(String street, String house, double lat, double lng) {
        AddressFromMapHolder a = new AddressFromMapHolder();
        // Every address is in city 1; the street, house and coordinates are the ones given.
        a.setCity(new CityHolder(1));
        a.setProvince("Vilnius");
        a.setStreet(street);
        a.setHouse(house);
        a.setLat(lat);
        a.setLng(lng);
        return a;
    }
}
