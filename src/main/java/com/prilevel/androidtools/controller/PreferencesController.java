/*
 * Each instance wraps a Context and looks the preferences file up on every call, and each token
 * read or write uses a new Gson. Writes go through apply(), which updates the in-memory values at
 * once and writes to disk in the background.
 */
package com.prilevel.androidtools.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prilevel.androidtools.oauth2.Token;

/**
 * Library preferences, kept in the app's default SharedPreferences file
 * (package name + "_preferences"). The OAuth token is stored as JSON under OAUTH_TOKEN.
 */
public class PreferencesController {
    public static final String OAUTH_TOKEN = "oauth_token";

    private final Context context;

    public PreferencesController(Context context) {
        this.context = context;
    }

    /**
     * Looked up on each call, so every caller sees the latest stored values.
     */
    protected SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Null when no token is stored (logged out) or the stored one cannot be read.
     */
    public Token getOAuthToken() {
        String json = getSharedPreferences().getString(OAUTH_TOKEN, null);
        if (json == null) {
            return null;
        }
        try {
            // A null token passed to setOAuthToken is stored as the JSON text null, which Gson
            // reads back as null, so this method then also returns null.
            return new Gson().fromJson(json, Token.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public void setOAuthToken(Token token) {
        getSharedPreferences().edit().putString(OAUTH_TOKEN, new Gson().toJson(token)).apply();
    }

    public void removePreference(String key) {
        getSharedPreferences().edit().remove(key).apply();
    }
}
