/*
 * Drives the payments screen and the coupon dialog of a logged-in user through the real
 * activities, then checks each outcome both on screen and in the user record the server keeps.
 * Tests start from the inherited login helpers (storeLogin, openOrderScreen, startApp), reach the
 * payments screen from the drawer through openPayments, and poll with waitFor or await until the
 * background requests have landed. The payment SDK's approving switch is static and shared by
 * every test: tests turn it on where a card must be accepted, and declineAgain turns it off after
 * each one. fillCard, storeCard and couponDialog fill the form, put a card on the server and enter
 * a coupon the same way the screens do.
 */
package org.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syvotor.constants.EnumConstants.FRAGMENT.PAYMENTS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fenlalio.mobilepaymentssdk.MyPos;
import com.fenlalio.mobilepaymentssdk.Secure3DActivity;
import com.fenlalio.mobilepaymentssdk.holder.PaymentCardHolder;
import com.google.gson.JsonObject;
import com.prilevel.androidtools.network.HttpHelper;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.activity.OrderActivity;
import org.syvotor.android.activity.menu.InfoActivity;
import org.syvotor.android.controller.PrivatePreferencesController;
import org.syvotor.android.fragment.payments.PaymentsFragment;
import org.syvotor.android.holder.UserInfoHolder;
import org.syvotor.http.answer.socketproxy.CardCreateAnswer;
import org.syvotor.http.answer.socketproxy.CouponAddAnswer;
import org.syvotor.http.request.card.CardCreateRequest;
import org.syvotor.http.request.coupons.CouponsAddRequest;

/** Payment methods, cards and coupons from the drawer, against the server and payment stand-ins. */
public class PaymentsJobsTest extends LoggedInTestCase {

    /**
     * setApproving is static, so without this reset a test that approved would leave later tests
     * accepting every card; tests that never call it see the declining default.
     */
    @After
    public void declineAgain() {
        MyPos.setApproving(false);
    }

    @Test
    public void choosesCardCashAndCredits() {
        // The card is stored on the server before the app starts, so the first user info the app
        // loads already carries it.
        storeLogin(PHONE);
        storeCard();
        InfoActivity payments = openPayments(startApp().get());
        // The card option stays disabled until the user info with a card has arrived
        // (removesTheCardAfterConfirm shows it disabled once the card is gone), and a click on a
        // disabled option would not reach the preferences.
        waitFor(() -> payments.findViewById(R.id.cbPayCard).isEnabled());
        PrivatePreferencesController preferences = new PrivatePreferencesController(app);

        // Card and credits can both be on at once, while choosing cash clears the card choice in
        // the preferences and on the radio button alike.
        payments.findViewById(R.id.cbPayCard).performClick();
        payments.findViewById(R.id.cbPayCredits).performClick();
        assertTrue(preferences.isPayCard() && preferences.isPayCredits());
        payments.findViewById(R.id.cbPayCash).performClick();
        assertFalse(preferences.isPayCard());
        assertFalse(((RadioButton) payments.findViewById(R.id.cbPayCard)).isChecked());
    }

    @Test
    public void addsACardThrough3DSecureAndTheServerKeepsIt() {
        // Turned on before the form opens, so the SDK accepts the card and the flow goes on to 3-D
        // Secure.
        MyPos.setApproving(true);
        InfoActivity payments = openCardForm();
        // The sixth digit is even: the payment service asks for 3-D Secure.
        fillCard(payments, "4111121111111116", "1230");
        payments.findViewById(R.id.btnSubmit).performClick();

        // Waits for the 3-D Secure activity the SDK starts, passing over any other activity
        // started meanwhile.
        Intent secure3d = started(Secure3DActivity.class);
        // Robolectric does not run a started activity, so it is built from that very intent, and
        // its result code and data are handed back to the payments activity as if it had returned.
        Activity secure = Robolectric.buildActivity(Secure3DActivity.class, secure3d).create().get();
        shadowOf(payments).receiveResult(secure3d, shadowOf(secure).getResultCode(), shadowOf(secure).getResultIntent());

        // The card reaches the server only after the 3-D Secure result is handled, on a background
        // request, hence the poll.
        waitFor(() -> server.getUser(PHONE).getCard() != null);
        JsonObject card = server.getUser(PHONE).getCard();
        assertEquals("4", card.get("type").getAsString());
        assertEquals("1116", card.get("lastDigits").getAsString());
        // The expiry typed as "1230" is stored as month 12 and year 30.
        assertEquals(12, card.get("expireMonth").getAsInt());
        assertEquals(30, card.get("expireYear").getAsInt());
        assertFalse(card.get("token").getAsString().isEmpty());
        // The card row shows the last four digits behind a mask and the expiry as MM/YY.
        waitFor(() -> texts(payments.getWindow().getDecorView()).contains("•••• 1116"));
        assertTrue(texts(payments.getWindow().getDecorView()).contains("12/30"));
        // Card payment is chosen once the card is stored.
        assertTrue(new PrivatePreferencesController(app).isPayCard());
        assertTrue(((RadioButton) payments.findViewById(R.id.cbPayCard)).isChecked());
    }

    @Test
    public void cardIsRefusedWhenDeclinedAndABadExpiryNeverReachesThePaymentService() {
        InfoActivity payments = openCardForm();
        View submit = payments.findViewById(R.id.btnSubmit);

        // Approving stays on while the bad dates are tried, so only the app's own expiry check can
        // stop them.
        MyPos.setApproving(true);
        // Neither "1330" (month 13) nor "0030" (month 00) has a month from 1 to 12.
        for (String expiry : new String[]{"1330", "0030"}) {
            // Cleared each round so the toast read below is this round's and not the one left by
            // the previous date.
            ShadowToast.reset();
            fillCard(payments, "4111111111111111", expiry);
            submit.performClick();
            // One pass of the main looper is enough here, because the expiry check answers without
            // any request.
            idle();
            assertEquals("Enter a valid expiry date (MM/YY).", ShadowToast.getTextOfLatestToast());
            // Submit is still enabled and no error dialog is shown, so nothing was sent for the
            // bad date.
            assertTrue(submit.isEnabled());
            assertNull(errorDialog(payments));
        }

        // With a valid date and a declining SDK, the refusal must show the error dialog, enable
        // submit again and leave the server without a card.
        MyPos.setApproving(false);
        fillCard(payments, "4111111111111111", "1230");
        submit.performClick();
        waitFor(() -> errorDialog(payments) != null);
        waitFor(submit::isEnabled);
        assertNull(server.getUser(PHONE).getCard());
    }

    @Test
    public void aCardTheServerRefusesCanBeSentAgain() {
        MyPos.setApproving(true);
        InfoActivity payments = openCardForm();
        View submit = payments.findViewById(R.id.btnSubmit);
        fillCard(payments, "4111111111111111", "1230");
        // The payment service takes the card; the server then refuses this app version.
        server.setMinVersion(1000);
        submit.performClick();
        // await rather than waitFor, because it also moves the looper clock on so delayed posts
        // run, until the server has seen the card call.
        await(() -> server.getRequests().contains("POST /api/client/card/mypos"));
        // After the refusal the form is usable again: submit enabled and the progress bar hidden,
        // so the same card can be sent once more.
        waitFor(submit::isEnabled);
        assertEquals(View.GONE, payments.findViewById(R.id.progressBar).getVisibility());
        assertNull(server.getUser(PHONE).getCard());
    }

    @Test
    public void removesTheCardAfterConfirm() {
        storeLogin(PHONE);
        storeCard();
        InfoActivity payments = openPayments(startApp().get());
        waitFor(() -> payments.findViewById(R.id.viewCard).getVisibility() == View.VISIBLE);

        // Delete asks first; the inherited answer taps the positive button of the dialog showing
        // that message.
        payments.findViewById(R.id.btnDelete).performClick();
        answer(payments, "Delete it?", DialogInterface.BUTTON_POSITIVE);

        // Once the card is gone the add-card button returns, the card option is disabled and cash
        // is the chosen way to pay.
        waitFor(() -> payments.findViewById(R.id.btnAddCard).getVisibility() == View.VISIBLE);
        assertNull(server.getUser(PHONE).getCard());
        assertFalse(payments.findViewById(R.id.cbPayCard).isEnabled());
        assertTrue(((RadioButton) payments.findViewById(R.id.cbPayCash)).isChecked());
    }

    @Test
    public void addsACouponAndRefusesAnEmptyOrUnknownCode() {
        OrderActivity order = openOrderScreen();

        // An empty code is refused on the device with a toast and the dialog stays open, so it is
        // dismissed by hand before the next try.
        AlertDialog dialog = couponDialog(order, "");
        assertEquals("Enter the coupon code.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // An unknown code does go to the server, whose refusal shows the error dialog and stores
        // no coupon.
        couponDialog(order, "NOPE");
        waitFor(() -> errorDialog(order) != null);
        assertTrue(server.getUser(PHONE).getCoupons().isEmpty());

        couponDialog(order, "WELCOME10");
        waitFor(() -> "The coupon is added.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("WELCOME10", server.getUser(PHONE).getCoupons().get(0).getCode());
    }

    @Test
    public void listsCouponsAndRemovesOne() {
        storeLogin(PHONE);
        // The coupon is added with the app's own request and answer before the app starts, as a
        // synchronous get, with null passed to the answer for its second argument.
        HttpHelper.getInstance().get(app, new CouponsAddRequest(app, "RIDE5"), new CouponAddAnswer(app, null));
        InfoActivity payments = openPayments(startApp().get());
        View list = payments.findViewById(R.id.listView);
        waitFor(() -> texts(list).contains("RIDE5"));

        // The delete button searched for is the one inside the coupon's list row.
        find(list, v -> v.getId() == R.id.btnDelete).performClick();
        answer(payments, "Delete it?", DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> !texts(list).contains("RIDE5"));
        assertTrue(server.getUser(PHONE).getCoupons().isEmpty());
    }

    @Test
    public void leavingPaymentsRightAfterAddCard() {
        // RxJava hands the plugin error handler any error that no subscriber takes, so collecting
        // them lets the test prove none came; the list is copy-on-write because the handler may
        // run on background threads.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        storeLogin(PHONE);
        // The payments screen is opened straight from an intent carrying the fragment extra,
        // without going through the drawer.
        ActivityController<InfoActivity> payments = open(InfoActivity.class, new Intent(app, InfoActivity.class).putExtra("fragment", PAYMENTS));
        View addCard = payments.get().findViewById(R.id.btnAddCard);
        waitFor(() -> addCard.getVisibility() == View.VISIBLE);
        addCard.performClick();
        idle();
        // The user info held now is kept, so the poll below can tell when a newer one has replaced
        // it.
        UserInfoHolder cached = StaticVariables.getClient().getUserInfo();
        // The first back leaves the add-card form for PaymentsFragment, which asks for the user
        // info again.
        payments.get().onBackPressed();
        idle();
        assertTrue(shownFragment(payments.get()) instanceof PaymentsFragment);
        // The second back finishes the activity, and the whole lifecycle is then run down to
        // destroy while that request may still be open.
        payments.get().onBackPressed();
        assertTrue(payments.get().isFinishing());
        payments.pause().stop().destroy();
        // The user info asked for on the way back comes after the screen is gone, and is passed over.
        waitFor(() -> StaticVariables.getClient().getUserInfo() != cached);
        // The handler is reset before the assertion, so a failure here does not leave it installed
        // for later tests; an empty list means nothing was thrown.
        RxJavaPlugins.reset();
        assertEquals(List.of(), crashes);
    }

    /**
     * Taps the drawer's payments item, then runs the InfoActivity the app starts for the PAYMENTS
     * fragment.
     */
    private InfoActivity openPayments(OrderActivity order) {
        menu(order, R.id.menuPayments);
        return start(InfoActivity.class, PAYMENTS);
    }

    /** The add-card form, opened from the payments screen of a user with no card. */
    private InfoActivity openCardForm() {
        // The user from openOrderScreen has no card, so the add-card button shows once the user
        // info is loaded.
        InfoActivity payments = openPayments(openOrderScreen());
        waitFor(() -> payments.findViewById(R.id.btnAddCard).getVisibility() == View.VISIBLE);
        payments.findViewById(R.id.btnAddCard).performClick();
        idle();
        return payments;
    }

    /**
     * Only the number and the expiry vary between tests; the CVV, holder name and email are the
     * same every time.
     */
    private static void fillCard(Activity form, String number, String expiry) {
        ((EditText) form.findViewById(R.id.editCardNumber)).setText(number);
        ((EditText) form.findViewById(R.id.editCardDate)).setText(expiry);
        ((EditText) form.findViewById(R.id.editCardCVV)).setText("123");
        ((EditText) form.findViewById(R.id.editCardHolderName)).setText("JONAS JONAITIS");
        ((EditText) form.findViewById(R.id.editEmail)).setText("jonas@example.com");
    }

    /** A card the server holds, sent with the app's own request as the add-card screen sends it. */
    private void storeCard() {
        // Card fields as the add-card screen fills them after the SDK has taken the card: type,
        // last four digits, expiry month and year, and a token.
        PaymentCardHolder card = new PaymentCardHolder();
        card.setTitle("JONAS JONAITIS");
        card.setType("5");
        card.setLastDigits("4444");
        card.setExpireMonth(11);
        card.setExpireYear(29);
        card.setToken("token-5555");
        // The get is synchronous and must return an answer, so the card is on the server before
        // the app starts.
        assertNotNull(HttpHelper.getInstance().get(app, new CardCreateRequest(app, card), new CardCreateAnswer(app, null)));
    }

    /** Opens Add coupon from the drawer, types the code and presses Add. */
    private AlertDialog couponDialog(OrderActivity order, String code) {
        // Opens the dialog from the drawer and waits until its window exists before typing into
        // it.
        menu(order, R.id.menuAddCoupon);
        AlertDialog dialog = alertShown(() -> shownDialog(order));
        ((EditText) dialog.findViewById(R.id.editText)).setText(code);
        // The dialog is returned after Add so callers can check whether it is still showing.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }
}
