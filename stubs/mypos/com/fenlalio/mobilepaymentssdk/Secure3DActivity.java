/*
 * The float amount extra is turned into text by String.valueOf, so 12.5f enters the hashes as
 * "12.5". The "mid", "wallet_id" and "email" extras only feed the xid and are never checked.
 */
package com.fenlalio.mobilepaymentssdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the card-payment SDK's 3-D Secure screen: shows nothing and answers at once. When
 * MyPos.setApproving(true) was called and it got a card ("card_pan" of a known type, "exp_date"
 * MMYY, "bin" = the PAN's first six digits), a positive "amount" and a "currency", it returns
 * RESULT_OK with "avv" and "xid" derived from those extras and the authenticated "eci" ("02"
 * Mastercard/Maestro, "05" others); otherwise RESULT_CANCELED.
 */
public class Secure3DActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String pan = request.getStringExtra("card_pan");
        String expDate = request.getStringExtra("exp_date");
        String bin = request.getStringExtra("bin");
        String amount = String.valueOf(request.getFloatExtra("amount", 0));
        String currency = request.getStringExtra("currency");
        if (MyPos.isApproving() && IPCTdsBin.isPan(pan) && IPCTdsBin.cardTypeOf(pan) != null
                && expDate != null && expDate.matches("\\d{4}") && pan.substring(0, 6).equals(bin)
                && MyPos.isAmount(amount) && !MyPos.isEmpty(currency)) {
            String cardType = IPCTdsBin.cardTypeOf(pan);
            Intent result = new Intent();
            result.putExtra("avv", MyPos.hash(pan, expDate, amount, currency).substring(0, 28));
            result.putExtra("eci", cardType.equals("1") || cardType.equals("2") ? "02" : "05");
            result.putExtra("xid", MyPos.hash(bin, request.getStringExtra("mid"),
                    request.getStringExtra("wallet_id"), request.getStringExtra("email"), amount).substring(0, 28));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
