/*
 * Trip figures and a PricesHolder exposed through Lombok getters only; nothing in the class
 * assigns them, so they stay 0 or null.
 */
package org.syvotor.android.holder;

import lombok.Getter;

@Getter
public class TripDataHolder {
    private double discount;
    private double price;
    private double stillTime;
    private double distance;
    private double duration;
    private int arrivalTime;
    private PricesHolder prices;
}
