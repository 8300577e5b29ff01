/*
 * Keeps one adapter for the whole process, created lazily under a class lock from the application
 * context, so every caller shares its open count and database handle.
 */
package org.syvotor.db;

import android.content.Context;

public class MainDBAdapter extends MasterDBAdapter {

    private MainDBAdapter(Context context) {
        super(context);
    }

    private static MainDBAdapter instance;

    public static synchronized MainDBAdapter getInstance(Context context) {
        if (MainDBAdapter.instance == null) {
            MainDBAdapter.instance = new MainDBAdapter(context.getApplicationContext());
        }
        return MainDBAdapter.instance;
    }
}
