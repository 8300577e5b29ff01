/*
 * Checks single rules of the app's classes, each test standing on its own: which dialog class
 * DialogFragmentController shows for each DIALOG_MODE, which message ErrorMessages shows for a
 * code, how the app's JSON adapter fills an address without a city, what Configs reads from the
 * stored static data, which passwords SmsPasswordReceiver takes from retriever messages, and
 * whether an order status keeps its flags through a Parcel. Tests that need a screen open
 * DetailsActivity on the ABOUT fragment as a host, and the config test sets server values and
 * loads static data first, so Configs reads them from the database.
 */
package org.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.holder.DialogParamsHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.syvotor.android.activity.menu.DetailsActivity;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.OrderStatusHolder;
import org.syvotor.android.receiver.SmsPasswordReceiver;
import org.syvotor.constants.EnumConstants.DIALOG_MODE;
import org.syvotor.constants.EnumConstants.FRAGMENT;
import org.syvotor.db.MainDBAdapter;
import org.syvotor.protocol.ConstantsProtocol.ORDER_STATUS;

/**
 * Rules of the app's own classes: the dialog of each mode, error messages, addresses without a
 * city, the server configuration and the SMS password.
 */
public class RulesTest extends ServerTestCase {

    @Test
    public void dialogControllerOpensTheDialogOfEachMode() {
        FragmentActivity activity = openMenuScreen(DetailsActivity.class, FRAGMENT.ABOUT);
        // UNKNOWN is skipped; every other mode must open a dialog of its own class.
        for (DIALOG_MODE mode : DIALOG_MODE.values()) {
            if (mode == DIALOG_MODE.UNKNOWN)
                continue;
            // Every parameter is set, so each mode finds what it needs whether it shows a message,
            // a list of items or a picker starting at the current time.
            DialogFragmentController.make(new DialogParamsHolder().setMode(mode).setTitle("Title").setMessage("Message")
                    .setItems(new String[]{"one", "two"}).setInitValue(System.currentTimeMillis())
                    .setPositiveResId(R.string.ok).setNegativeResId(R.string.cancel)
                    .setOnClickListener((d, which) -> {}).setItemOnClickListener((d, which) -> {}),
                    activity.getSupportFragmentManager()).show();
            // Lets the fragment transaction behind show() commit, so the dialog can be found by
            // its tag.
            idle();

            // e.g. SIMPLE_CONFIRM -> SimpleConfirmDialog, RATE_US_DIALOG -> RateUsDialog
            String expected = Arrays.stream(mode.name().replace("_DIALOG", "").split("_"))
                    .map(word -> word.charAt(0) + word.substring(1).toLowerCase()).collect(Collectors.joining()) + "Dialog";
            // The dialog is looked up by the controller's tag and must carry the mode it was made
            // with.
            MainDialog shown = (MainDialog) dialog(activity);
            assertEquals(expected, shown.getClass().getSimpleName());
            assertEquals(mode, shown.getMode());
            assertTrue(mode.name(), shown.getDialog().isShowing());
            // Dismissed and idled, so the next mode's lookup cannot find this dialog.
            shown.dismiss();
            idle();
        }
    }

    @Test
    public void errorMessagesShowTheMessageOfAKnownCodeAndTheGenericOneOtherwise() {
        FragmentActivity activity = openMenuScreen(DetailsActivity.class, FRAGMENT.ABOUT);
        // A known code shows the error title and that code's own message.
        ErrorMessages.showErrorMessage(activity, ErrorCodes.BAD_USERNAME_PASSWORD);
        idle();
        DialogFragment error = errorDialog(activity);
        AlertDialog alert = (AlertDialog) error.getDialog();
        assertEquals(app.getString(R.string.title_error), shadowOf(alert).getTitle().toString());
        assertEquals(app.getString(R.string.error_bad_username_password), shadowOf(alert).getMessage().toString());
        error.dismiss();
        idle();

        // A code with no message of its own falls back to the generic server error message.
        ErrorMessages.showErrorMessage(activity, 4242);
        idle();
        error = errorDialog(activity);
        assertEquals(app.getString(R.string.error_server), shadowOf((AlertDialog) error.getDialog()).getMessage().toString());
    }

    @Test
    public void anAddressWithoutACityTakesItsProvinceAsTheCity() {
        // With no city, the province becomes the city's title.
        assertEquals("Kaunas", address("{\"province\":\"Kaunas\",\"street\":\"Laisves al.\",\"house\":\"1\"}").getCity().getTitle());
        // A city with id 0 and an empty title counts as missing, so the province is used here too.
        assertEquals("Kaunas", address("{\"province\":\"Kaunas\",\"city\":{\"id\":0,\"title\":\"\"}}").getCity().getTitle());
        // A real city is kept even when a province is given.
        assertEquals("Vilnius", address("{\"province\":\"Kaunas\",\"city\":{\"id\":1,\"title\":\"Vilnius\"}}").getCity().getTitle());
        // With neither city nor province there is no city at all.
        assertNull(address("{\"street\":\"Laisves al.\"}").getCity());
    }

    @Test
    public void configsReadBackWhatTheStaticDataStored() {
        server.setConfig("allow_prior_order", "1");
        server.setConfig("max_prior_order_days", "3");
        server.setConfig("order_prior_take_time", "45");
        server.setConfig("order_auto_cancel_time", "9");
        // "soon" cannot be read as a number, which the last assertion relies on.
        server.setConfig("driver_search_max_trip_duration", "soon");
        loadStaticData();

        // The database keeps the raw text of each row, here "3".
        assertEquals("3", MainDBAdapter.getInstance(app).getConfigs().get("max_prior_order_days"));
        Configs configs = Configs.getInstance();
        assertTrue(configs.isAllowPriorOrder());
        assertEquals(3, configs.getMaxPriorOrderDays());
        // The prior take time is stored in minutes and returned in milliseconds: 45 becomes
        // 2,700,000.
        assertEquals(TimeUnit.MINUTES.toMillis(45), configs.getOrderPriorTakeTime());
        assertEquals(9, configs.getOrderAutoCancelTime());
        // an unreadable row gives the default, 15 minutes, in seconds
        assertEquals(900, configs.getDriverSearchMaxTripDuration());
    }

    @Test
    public void smsPasswordIsTakenFromTheRetrieverMessage() {
        List<String> passwords = new ArrayList<>();
        SmsPasswordReceiver receiver = new SmsPasswordReceiver(passwords::add);
        // The password is taken from a message with either form of wording; a successful message
        // without a code gives nothing, and a TIMEOUT status is skipped even though its text has a
        // code.
        receiver.onReceive(app, sms(CommonStatusCodes.SUCCESS, "<#> Your password: 482913\nFA+9qCX9VSu"));
        receiver.onReceive(app, sms(CommonStatusCodes.SUCCESS, "<#> 7315 is your code FA+9qCX9VSu"));
        receiver.onReceive(app, sms(CommonStatusCodes.SUCCESS, "<#> Welcome back"));
        receiver.onReceive(app, sms(CommonStatusCodes.TIMEOUT, "<#> Your password: 111111"));
        assertEquals(List.of("482913", "7315"), passwords);
    }

    @Test
    public void anOrderStatusKeepsItsDoneFlagThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        // Two status bits are ORed into one value, and both must survive the parcel.
        new OrderStatusHolder(ORDER_STATUS.CLIENT_RELEASED.getValue() | ORDER_STATUS.ORDER_DONE.getValue()).writeToParcel(parcel, 0);
        // The parcel is rewound to its start before reading back what was written.
        parcel.setDataPosition(0);
        OrderStatusHolder read = OrderStatusHolder.CREATOR.createFromParcel(parcel);
        assertTrue(read.isOrderDone());
        assertTrue(read.isClientReleased());
    }

    /**
     * Builds the broadcast the SMS retriever sends: its action, a Status and the message text.
     */
    private static Intent sms(int status, String message) {
        return new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
    }

    /**
     * Uses the app's shared JSON adapter, so the address rules it registers are the ones under
     * test.
     */
    private static AddressFromMapHolder address(String json) {
        return JsonBuilders.getInstance().getAdapter().fromJson(json, AddressFromMapHolder.class);
    }
}
