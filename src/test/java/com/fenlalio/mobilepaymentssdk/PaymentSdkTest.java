/*
 * Robolectric tests that drive the SDK's pre-authorisation and completion-or-cancellation
 * activities with the intent extras a caller supplies, then read the result intent each activity
 * finishes with. Every test initialises the SDK from the release merchant settings and turns
 * approval on with MyPos.setApproving when it expects success. The @After method turns it off
 * again, because the setting is static and would carry into the next test. A status of 0 marks an
 * approved result.
 */
package com.fenlalio.mobilepaymentssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenlalio.mobilepaymentssdk.interfaces.Configs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.syvotor.constants.PaymentsConstantsRelease;

/**
 * The wrapper's two screens, started with their extras as a calling app starts them, against the
 * payment SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentSdkTest {

    /** A calling app initialises the SDK with its merchant settings first. */
    @Before
    public void initialiseSdk() {
        Configs c = new PaymentsConstantsRelease();
        // Runs before every test, so each screen starts against an initialised SDK.
        MyPos.getInstance().init(c.getSID(), c.getWalletNumber(), c.getCurrency(), c.getClientPrivateKey(),
                c.getServerPublicKey(), c.isSandbox());
    }

    @After
    public void declineAgain() {
        MyPos.setApproving(false);
    }

    @Test
    public void preAuthorisesAnAmountOnAStoredCardToken() {
        MyPos.setApproving(true);
        // With a stored card token there is no card form: the screen finishes on its own, so run()
        // can collect the result straight away.
        Intent result = run(preAuthorisation(12.5f).putExtra(MyPos.INTENT_EXTRA_CARD_TOKEN, "3f9c1a"));

        assertEquals(0, result.getIntExtra(MyPos.INTENT_EXTRA_STATUS, -99));
        assertEquals("1001", result.getStringExtra(MyPos.INTENT_EXTRA_ORDER_ID));
        // A delta of 0 works because 12.5 is exact in float, so the amount must come back
        // unchanged.
        assertEquals(12.5f, result.getFloatExtra(MyPos.INTENT_EXTRA_AMOUNT, 0), 0);
    }

    @Test
    public void preAuthorisesAnEnteredCardAfter3DSecure() {
        MyPos.setApproving(true);
        // Without a token the screen shows the card form, so the result comes only after the
        // fields are filled in and the pay button is pressed.
        PreAuthorizationActivity form = Robolectric.buildActivity(PreAuthorizationActivity.class, preAuthorisation(12.5f)).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.pay_button).getVisibility());
        ((EditText) form.findViewById(R.id.pan_edt)).setText("5555420000000004");
        ((EditText) form.findViewById(R.id.exp_date_edt)).setText("1230");
        ((EditText) form.findViewById(R.id.cvc_edt)).setText("123");
        ((EditText) form.findViewById(R.id.emboss_name_edt)).setText("JONAS JONAITIS");
        ((EditText) form.findViewById(R.id.email_edt)).setText("jonas@example.com");
        form.findViewById(R.id.pay_button).performClick();
        // Runs the posted main-thread work, so the 3-D Secure screen has been started before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The sixth PAN digit is even: the BIN lookup asks for 3-D Secure.
        ShadowActivity.IntentForResult secure = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Secure3DActivity.class.getName(), secure.intent.getComponent().getClassName());
        // The activity is only created, not resumed; the result it has set by then is handed back
        // to the form as the form's activity result.
        Activity secure3d = Robolectric.buildActivity(Secure3DActivity.class, secure.intent).create().get();
        shadowOf(form).receiveResult(secure.intent, shadowOf(secure3d).getResultCode(), shadowOf(secure3d).getResultIntent());

        Intent result = result(form);
        assertEquals(0, result.getIntExtra(MyPos.INTENT_EXTRA_STATUS, -99));
        assertEquals("1001", result.getStringExtra(MyPos.INTENT_EXTRA_ORDER_ID));
    }

    @Test
    public void completesAndCancelsAPreAuthorisation() {
        MyPos.setApproving(true);
        Intent completed = run(completion(7.3f));
        assertEquals(0, completed.getIntExtra(MyPos.INTENT_EXTRA_STATUS, -99));
        assertEquals("1001", completed.getStringExtra(MyPos.INTENT_EXTRA_ORDER_ID));
        assertEquals(7.3f, completed.getFloatExtra(MyPos.INTENT_EXTRA_AMOUNT, 0), 0.001);
        assertEquals("EUR", completed.getStringExtra(MyPos.INTENT_EXTRA_CURRENCY));

        // An amount of 0 with the cancellation flag still succeeds, while 0 without the flag gives
        // -6 in the last test, so the flag changes the amount check.
        Intent canceled = run(completion(0).putExtra(MyPos.INTENT_EXTRA_IS_PRE_AUTH_CANCELLATION, true));
        assertEquals(0, canceled.getIntExtra(MyPos.INTENT_EXTRA_STATUS, -99));
        assertEquals("1001", canceled.getStringExtra(MyPos.INTENT_EXTRA_ORDER_ID));
    }

    @Test
    public void declinedByDefaultAndRefusedWithoutAnAmount() {
        // Approval is still off here, so the decline comes back as ERROR_DECLINED in the status
        // extra, still with the RESULT_OK that result() requires.
        assertEquals(MyPos.ERROR_DECLINED, run(preAuthorisation(12.5f).putExtra(MyPos.INTENT_EXTRA_CARD_TOKEN, "3f9c1a"))
                .getIntExtra(MyPos.INTENT_EXTRA_STATUS, 0));
        assertEquals(MyPos.ERROR_DECLINED, run(completion(7.3f)).getIntExtra(MyPos.INTENT_EXTRA_STATUS, 0));

        MyPos.setApproving(true);
        // Even with approval on, a zero amount is refused with status -6.
        assertEquals(-6, run(preAuthorisation(0).putExtra(MyPos.INTENT_EXTRA_CARD_TOKEN, "3f9c1a"))
                .getIntExtra(MyPos.INTENT_EXTRA_STATUS, 0));
        assertEquals(-6, run(completion(0)).getIntExtra(MyPos.INTENT_EXTRA_STATUS, 0));
    }

    /**
     * Order id "1001" is the id that every success result echoes back.
     */
    private static Intent preAuthorisation(float amount) {
        return new Intent(RuntimeEnvironment.getApplication(), PreAuthorizationActivity.class)
                .putExtra(MyPos.INTENT_EXTRA_AMOUNT, amount)
                .putExtra(MyPos.INTENT_EXTRA_ORDER_ID, "1001");
    }

    private static Intent completion(float amount) {
        return new Intent(RuntimeEnvironment.getApplication(), PreAuthCompleteOrCancelActivity.class)
                .putExtra(MyPos.INTENT_EXTRA_AMOUNT, amount)
                .putExtra(MyPos.INTENT_EXTRA_ORDER_ID, "1001");
    }

    /** Starts the screen the intent names and returns the result it finishes with. */
    private static Intent run(Intent intent) {
        // Picks the activity class from the intent's component, because buildActivity needs the
        // class as well as the intent.
        Class<? extends Activity> screen = intent.getComponent().getClassName().equals(PreAuthorizationActivity.class.getName())
                ? PreAuthorizationActivity.class : PreAuthCompleteOrCancelActivity.class;
        return result(Robolectric.buildActivity(screen, intent).setup().get());
    }

    private static Intent result(Activity screen) {
        // Drains the main looper first, then requires a finishing screen with RESULT_OK; success
        // or failure shows only in the status extra.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }
}
