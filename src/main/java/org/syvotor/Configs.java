/*
 * Holds the server settings as a name-to-value map, replaced as a whole by load from
 * MainDBAdapter.getConfigs. Each getter reads one row, parses it and converts its unit, falling
 * back to a fixed default. Callers share the one instance from getInstance.
 */
package org.syvotor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.syvotor.db.MainDBAdapter;

/**
 * Server settings held in memory, read from the database's config rows. A missing or unreadable
 * row gives the default of its getter.
 */
public class Configs {

    private static Configs instance;

    /**
     * Volatile, so a thread calling a getter sees the map most recently set by load.
     */
    private volatile Map<String, String> configs = new HashMap<>();

    public static synchronized Configs getInstance() {
        if (instance == null) {
            instance = new Configs();
        }
        return instance;
    }

    /**
     * Replaces every value with the rows now stored.
     */
    public void load(MainDBAdapter db) {
        configs = db.getConfigs();
    }

    /**
     * Only "1" allows prior orders.
     */
    public boolean isAllowPriorOrder() {
        // Unlike getLong, the value is not trimmed, so " 1" reads as false.
        return "1".equals(configs.get("allow_prior_order"));
    }

    /**
     * In days.
     */
    public long getMaxPriorOrderDays() {
        return getLong("max_prior_order_days", 7);
    }

    /**
     * In milliseconds; the row is in minutes.
     */
    public long getOrderPriorTakeTime() {
        return TimeUnit.MINUTES.toMillis(getLong("order_prior_take_time", 30));
    }

    /**
     * In minutes.
     */
    public int getOrderAutoCancelTime() {
        return (int) getLong("order_auto_cancel_time", 5);
    }

    /**
     * In seconds, the unit of a car type's arrival time; the row is in minutes.
     */
    public int getDriverSearchMaxTripDuration() {
        return (int) TimeUnit.MINUTES.toSeconds(getLong("driver_search_max_trip_duration", 15));
    }

    private long getLong(String name, long defaultValue) {
        try {
            // A missing row gives a NullPointerException and text that is not a number gives a
            // NumberFormatException; both fall back to the default. For example, " 45 " gives 45,
            // "abc" gives the default, and a missing order_prior_take_time gives 30 minutes, or
            // 1,800,000 ms.
            return Long.parseLong(configs.get(name).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
