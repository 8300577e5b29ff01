/*
 * Replaceable singleton of app-wide helpers. getInstance makes a plain instance on first use, and
 * setInstance swaps in an app's subclass so its overrides, such as language choice or the refresh
 * request, reach every caller that goes through getInstance. It covers locale switching, a text
 * check, fetching and deleting the Firebase messaging token, and price and duration formatting.
 */
package com.prilevel.androidtools.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.oauth2.Token;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shared helpers. An app replaces the instance with its own subclass through setInstance; until
 * then getInstance gives a plain instance.
 */
public class Functions {
    /**
     * How long getFirebaseToken waits for the messaging token.
     */
    private static final long FIREBASE_TOKEN_TIMEOUT_SECONDS = 5;

    /**
     * Guarded by the class lock of getInstance and setInstance. setInstance(null) makes the next
     * getInstance create a fresh plain instance.
     */
    private static Functions instance;

    public static synchronized Functions getInstance() {
        if (instance == null) {
            instance = new Functions();
        }
        return instance;
    }

    public static synchronized void setInstance(Functions functions) {
        instance = functions;
    }

    /**
     * Applies the current default language; apps override this to pick the saved one.
     */
    public Context changeLanguage(Context context) {
        return changeLanguage(context, Locale.getDefault().getLanguage());
    }

    /**
     * Makes lang ("en", "lt", ...) the default locale and the locale of the given context's
     * resources, and returns a context whose resources use it.
     */
    public Context changeLanguage(Context context, String lang) {
        // forLanguageTag parses BCP 47 tags such as "pt-BR" and drops ill-formed parts rather than
        // throwing.
        Locale locale = Locale.forLanguageTag(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    public boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText());
    }

    /**
     * Blocks until the Firebase messaging token arrives, so it must not run on the main thread.
     * Null when it fails or takes longer than FIREBASE_TOKEN_TIMEOUT_SECONDS.
     */
    public String getFirebaseToken() {
        try {
            // Tasks.await throws on timeout, on task failure, on interruption, and when called on
            // the main thread. Every one of these lands in the catch and gives null.
            return Tasks.await(FirebaseMessaging.getInstance().getToken(), FIREBASE_TOKEN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.d("Functions", "No Firebase token: " + e);
            return null;
        }
    }

    /**
     * Deletes the Firebase messaging token without waiting for the result.
     */
    public void revokeFirebaseToken() {
        try {
            // The returned Task is not awaited, so a later failure goes unseen; only errors thrown
            // synchronously are caught.
            FirebaseMessaging.getInstance().deleteToken();
        } catch (RuntimeException e) {
            Logger.d("Functions", "Firebase token not deleted: " + e);
        }
    }

    /**
     * Two decimals and the euro sign, e.g. 12.3 gives "12.30 €".
     */
    public String formatPrice(double price) {
        // Locale.ENGLISH fixes the decimal point, so 1234.5 gives "1234.50 €" under any default
        // locale.
        return String.format(Locale.ENGLISH, "%.2f €", price);
    }

    /**
     * Seconds as whole minutes rounded up, digits only, e.g. 130 gives "3"; the caller's text
     * adds the unit.
     */
    public String formatMinutes(int seconds) {
        // Dividing by 60.0 keeps the fraction for ceil: 130 gives 2.17, rounded up to "3"; 120
        // gives "2"; 0 gives "0".
        return String.valueOf((int) Math.ceil(seconds / 60.0));
    }

    /**
     * The request that refreshes the given token, or null when this app cannot refresh tokens.
     */
    public OAuthRequest getRefreshTokenRequest(Token token) {
        return null;
    }
}
