/*
 * A singleton holding one Context. init stores the application context, so the controller keeps no
 * activity alive, and cancel and cancelAll build a NotificationManagerCompat from that context on
 * every call.
 */
package com.prilevel.androidtools.controller;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Removes the app's notifications. It works on the application context that the library
 * ControllerActivity gives it in onCreate; before that, cancel and cancelAll do nothing.
 */
public class NotificationController {

    private static final NotificationController instance = new NotificationController();

    private Context context;

    public static NotificationController getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Calling init again only replaces the stored context.
        this.context = context.getApplicationContext();
    }

    public void cancel(int id) {
        if (context != null) {
            NotificationManagerCompat.from(context).cancel(id);
        }
    }

    public void cancelAll() {
        if (context != null) {
            NotificationManagerCompat.from(context).cancelAll();
        }
    }
}
