/*
 * The request classes call the package-private helpers here to decide validity and derive
 * repeatable results. The answer helper fixes the error code at call time but delivers it through
 * a Handler on the main Looper, so changing approving after sendRequest does not alter that
 * request. A failed init clears the SID, wallet number and currency, so getCurrency then gives
 * null.
 */
package com.fenlalio.mobilepaymentssdk;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.function.IntConsumer;

/**
 * Stand-in for the card-payment SDK's entry point (the real SDK cannot be had): holds the merchant
 * settings given to init and the intent extra keys of the SDK screens. As a billing stand-in it
 * declines: every request (BIN lookup, card storing, pre-authorisation, completion, cancellation)
 * answers through its listener's onError unless a test has called setApproving(true). Requests
 * with missing or wrong data, or sent before a successful init, answer with ERROR_INVALID_DATA.
 */
public class MyPos {

    public static final String INTENT_EXTRA_AMOUNT = "amount";
    public static final String INTENT_EXTRA_ORDER_ID = "order_id";
    public static final String INTENT_EXTRA_CARD_TOKEN = "card_token";
    public static final String INTENT_EXTRA_ACCOUNT_SETTLEMENT = "account_settlement";
    public static final String INTENT_EXTRA_CUSTOM_LOGO_RESOURCE = "custom_logo_resource";
    public static final String INTENT_EXTRA_IS_PRE_AUTH_CANCELLATION = "is_pre_auth_cancellation";
    public static final String INTENT_EXTRA_STATUS = "status";
    public static final String INTENT_EXTRA_CURRENCY = "currency";

    /** Error code of a request with missing or wrong data or an SDK that is not initialised. */
    static final int ERROR_INVALID_DATA = -6;
    /** Error code of a declined request. */
    static final int ERROR_DECLINED = -1;

    private static final MyPos instance = new MyPos();
    private static volatile boolean approving = false;

    private String sid;
    private String walletNumber;
    private String currency;
    private boolean initialized;

    private MyPos() {
    }

    public static MyPos getInstance() {
        return instance;
    }

    /** Test switch: true lets valid requests succeed, false (the default) declines them. */
    public static void setApproving(boolean approve) {
        approving = approve;
    }

    static boolean isApproving() {
        return approving;
    }

    /** Succeeds when every value is given; the SDK then counts as initialised. */
    public void init(String sid, String walletNumber, String currency, String clientPrivateKey,
                     String serverPublicKey, boolean sandbox) {
        initialized = !isEmpty(sid) && !isEmpty(walletNumber) && !isEmpty(currency)
                && !isEmpty(clientPrivateKey) && !isEmpty(serverPublicKey);
        this.sid = initialized ? sid : null;
        this.walletNumber = initialized ? walletNumber : null;
        this.currency = initialized ? currency : null;
    }

    /** The stand-in signs nothing, so the key index changes nothing. */
    public void setKeyIndex(int keyIndex) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getCurrency() {
        return currency;
    }

    String getSid() {
        return sid;
    }

    String getWalletNumber() {
        return walletNumber;
    }

    /**
     * Answers a request later on the main thread, as the network SDK does: onError with
     * ERROR_INVALID_DATA when its data is not valid or the SDK is not initialised, else with
     * ERROR_DECLINED unless approving, else onSuccess.
     */
    static void answer(boolean valid, IntConsumer onError, Runnable onSuccess) {
        int error = !valid || !instance.isInitialized() ? ERROR_INVALID_DATA : approving ? 0 : ERROR_DECLINED;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != 0) {
                onError.accept(error);
            } else {
                onSuccess.run();
            }
        });
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** True for a positive amount written as a number. */
    static boolean isAmount(String amount) {
        try {
            return Double.parseDouble(amount) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Checks entered card data: a PAN of a known card type that matches cardType, a holder name,
     * an expiry date YYMM not in the past, a CVC of 3 or 4 digits, an ECI, and an AVV when the ECI
     * says 3-D Secure authenticated the card ("02", "05").
     */
    static boolean isCardDataValid(String cardType, String pan, String cardHolderName, String expDate,
                                   String cvc, String eci, String avv) {
        if (!IPCTdsBin.isPan(pan) || cardType == null || !cardType.equals(IPCTdsBin.cardTypeOf(pan))
                || isEmpty(cardHolderName) || cvc == null || !cvc.matches("\\d{3,4}") || isEmpty(eci)
                || expDate == null || !expDate.matches("\\d{4}")) {
            return false;
        }
        if ((eci.equals("02") || eci.equals("05")) && isEmpty(avv)) {
            return false;
        }
        int month = Integer.parseInt(expDate.substring(2, 4));
        Calendar now = Calendar.getInstance();
        // "YYMM" becomes (2000+YY)*12+MM, and the +1 is needed because Calendar.MONTH is
        // zero-based. So a card expiring in the current month still passes.
        return month >= 1 && month <= 12 && (2000 + Integer.parseInt(expDate.substring(0, 2))) * 12 + month
                >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    /** A 12-digit reference number derived from the parts. */
    static String reference(String... parts) {
        return String.format("%012d", Long.parseLong(hash(parts).substring(0, 15), 16) % 1000000000000L);
    }

    /** SHA-256 of the parts joined with '|', in hex, used to derive tokens and references. */
    static String hash(String... parts) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    String.join("|", parts).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
