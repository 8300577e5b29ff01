/*
 * Holds trip totals (price, distance, still time, duration) plus a map of TripDataHolder entries
 * keyed by Integer; with no setters or constructor arguments, a new instance reports zeros and a
 * null map.
 */
package org.syvotor.android.holder;

import java.util.Map;

public class TripsDataHolder {
    private double price;
    private double distance;
    private double stillTime;
    private double duration;
    private Map<Integer, TripDataHolder> prices;

    public double getPrice() {
        return price;
    }

    public double getDistance() {
        return distance;
    }

    public double getStillTime() {
        return stillTime;
    }

    public double getDuration() {
        return duration;
    }

    public Map<Integer, TripDataHolder> getPrices() {
        return prices;
    }
}
