/*
 * Base class for ordering tests: it signs the rider in, starts the app at the order screen, and
 * offers helpers that search addresses, place an order and read back orders and dialogs. Every
 * screen opened through open is recorded, so closeScreens can tear each one down after the test.
 * RxJava errors raised by the app are collected in crashes, which makes a test fail on them even
 * when they happen outside its own calls. The helpers must run in order: openOrderActivity, then
 * chooseAddresses, then placeOrder, which is the sequence orderToAirport follows.
 */
package org.syvotor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevel.androidtools.controller.PreferencesController;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.activity.SelectAddressesActivity;
import org.syvotor.android.activity.menu.InfoActivity;
import org.syvotor.stub.TaxiState;

/**
 * Signs a rider in through the real OAuth password grant, opens the order screen as the app does
 * after a start with a stored login, and drives the ordering screens.
 */
public abstract class OrderTestCase extends ServerTestCase {
    protected static final String PHONE = "+37060000001";
    /** The order screen last opened by openOrderActivity. */
    protected ActivityController<OrderActivity> orderScreen;
    /**
     * Every screen opened during the test, in opening order, so the After method can close each
     * one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Copy-on-write because the handler can add errors from the threads the app's Rx chains run on
     * while the test reads the list.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void setUpApp() {
        // An exception thrown in an answer's callback ends up here; on a device it ends the app.
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    /**
     * Closes the screens a test left open and lets answers still on their way arrive while the
     * stand-in runs, so nothing of this test (a status line, a late answer) runs into the next.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                // finish is called before the lifecycle steps, so the activity ends as it would
                // when the rider leaves.
                screen.get().finish();
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended by the app or the test
            }
        }
        // The one-second wait lets late answers arrive while the handler still collects them.
        // reset comes only after that wait, and then any collected error fails the test.
        pause(1000);
        RxJavaPlugins.reset();
        assertNoCrash();
    }

    protected void assertNoCrash() {
        if (!crashes.isEmpty()) {
            // Only the first error is attached as the cause; any later ones stay in the list.
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    /** As ServerTestCase.open, and the screen is closed after the test. */
    @Override
    protected <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> screen = super.open(cls, intent);
        screens.add(screen);
        return screen;
    }

    /** Starts the app at RootActivity, which loads the static data and opens OrderActivity. */
    protected OrderActivity openOrderActivity() {
        // A login is stored only when no OAuth token is saved, so a test that already stored one
        // keeps it.
        if (new PreferencesController(app).getOAuthToken() == null) {
            storeLogin(PHONE);
        }
        orderScreen = startApp();
        return orderScreen.get();
    }

    /** Types into an address field and taps the first suggestion once it shows the given text. */
    protected void pick(SelectAddressesActivity select, int field, String query, String shown) {
        ((EditText) select.findViewById(field)).setText(query);
        RecyclerView list = select.findViewById(R.id.listView);
        // The list fills asynchronously, so the first row is clicked only once it shows the
        // expected text.
        await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0
                && text(list.getChildAt(0), R.id.textView2).contains(shown));
        list.getChildAt(0).findViewById(R.id.mainContent).performClick();
    }

    /** Opens the address screen from the map screen, as the edit button does, and builds it. */
    protected SelectAddressesActivity editAddresses(OrderActivity order, Intent[] intent) {
        order.findViewById(R.id.btnEditFrom).performClick();
        // The intent goes back through the one-element array, so chooseAddresses can later pass it
        // to receiveResult.
        intent[0] = started(SelectAddressesActivity.class);
        SelectAddressesActivity select = open(SelectAddressesActivity.class, intent[0]).get();
        // The screen first asks for the last addresses (500 ms later); the rider types after they came.
        pause(1500);
        return select;
    }

    protected void pause(long millis) {
        // The wait runs through await rather than a sleep, so it uses the same loop as every other
        // wait.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Picks both addresses by search, hands the result back, and waits for the car type prices. */
    protected void chooseAddresses(OrderActivity order, String from, String fromShown, String to, String toShown) {
        Intent[] intent = new Intent[1];
        SelectAddressesActivity select = editAddresses(order, intent);
        pick(select, R.id.editStreetFrom, from, fromShown);
        pick(select, R.id.editStreetTo, to, toShown);
        // receiveResult hands the address screen's result code and intent to the map screen, as
        // onActivityResult would. A filled car-type list is then taken as the sign that the prices
        // came.
        shadowOf(order).receiveResult(intent[0], shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        RecyclerView carTypes = order.findViewById(R.id.listView);
        await(() -> carTypes.getChildCount() > 0);
    }

    /** Presses Order and opens the order-status screen the map screen starts. */
    protected InfoActivity placeOrder(OrderActivity order) {
        order.findViewById(R.id.btnSubmit).performClick();
        return open(InfoActivity.class, started(InfoActivity.class)).get();
    }

    /** Signs in, picks Gedimino pr. 9 to the airport and places the order; waits until the stand-in holds it. */
    protected InfoActivity orderToAirport() {
        OrderActivity order = openOrderActivity();
        chooseAddresses(order, "Gedimino 9", "Gedimino pr. 9", "Airport", "Airport");
        InfoActivity info = placeOrder(order);
        await(() -> !server.getOrders().isEmpty());
        return info;
    }

    /** The rider's newest order at the stand-in. */
    protected TaxiState.Order lastOrder() {
        List<TaxiState.Order> orders = server.getOrders();
        // This throws when the server holds no order, so callers use it only after waiting for
        // one.
        return orders.get(orders.size() - 1);
    }

    /** Whether a TextView at or under the view shows the given text. */
    protected static boolean showsText(View view, String part) {
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(part)) != null;
    }

    /** The app dialog shown in a fragment's own manager (the status screen shows its dialogs there). */
    protected static DialogFragment dialog(Fragment fragment) {
        // Pending main-thread work runs first, so a dialog whose show was just posted is found.
        idle();
        return dialog(fragment.getChildFragmentManager());
    }

    /** The app dialog shown on the activity, once its show has been carried out. */
    protected DialogFragment shown(FragmentActivity activity) {
        idle();
        return dialog(activity);
    }

    protected static void press(DialogFragment dialog, int button) {
        press(alert(dialog), button);
    }
}
