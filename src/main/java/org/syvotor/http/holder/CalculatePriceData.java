/*
 * Holds a price result as a map from Integer keys to TripDataHolder entries; setPrices replaces
 * the whole map.
 */
package org.syvotor.http.holder;

import java.util.Map;

import org.syvotor.android.holder.TripDataHolder;

public class CalculatePriceData {

    private Map<Integer, TripDataHolder> _prices;

    public void setPrices(Map<Integer, TripDataHolder> prices) {
        _prices = prices;
    }

    public Map<Integer, TripDataHolder> getPrices() {
        return _prices;
    }
}
