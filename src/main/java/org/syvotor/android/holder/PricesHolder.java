/*
 * Holds the price rates for a trip and passes them between components as a Parcelable. The Parcel
 * constructor and writeToParcel must list the eight fields in the same order and types. Discount
 * is written as an int while every rate is a double.
 */
package org.syvotor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class PricesHolder implements Parcelable {
    private double boardingPrice = 0;
    private double price = 0;
    private double externalPrice = 0;
    private double stillPrice = 0;
    private double welcomingPrice = 0;
    private double minTripPrice = 0;
    private int discount = 0;
    private double multiplier = 1;

    /**
     * Leaves welcomingPrice and discount at 0 and multiplier at 1.
     */
    protected PricesHolder(double boardingPrice, double price, double externalPrice, double stillPrice, double minTripPrice) {
        this.boardingPrice = boardingPrice;
        this.price = price;
        this.externalPrice = externalPrice;
        this.stillPrice = stillPrice;
        this.minTripPrice = minTripPrice;
    }
    protected PricesHolder(Parcel in) {
        boardingPrice = in.readDouble();
        price = in.readDouble();
        externalPrice = in.readDouble();
        stillPrice = in.readDouble();
        welcomingPrice = in.readDouble();
        minTripPrice = in.readDouble();
        discount = in.readInt();
        multiplier = in.readDouble();
    }

    public PricesHolder() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(boardingPrice);
        dest.writeDouble(price);
        dest.writeDouble(externalPrice);
        dest.writeDouble(stillPrice);
        dest.writeDouble(welcomingPrice);
        dest.writeDouble(minTripPrice);
        dest.writeInt(discount);
        dest.writeDouble(multiplier);
    }

    /**
     * Replaces the Lombok setter to keep the multiplier at 1 or above, so 0.8 becomes 1.0 while
     * 1.5 stays 1.5. The Parcel constructor assigns the field directly and bypasses this floor.
     */
    public void setMultiplier(double multiplier) {
        this.multiplier = Math.max(multiplier, 1.0d);
    }

    public static final Creator<PricesHolder> CREATOR = new Creator<PricesHolder>() {
        @Override
        public PricesHolder createFromParcel(Parcel in) {
            return new PricesHolder(in);
        }

        @Override
        public PricesHolder[] newArray(int size) {
            return new PricesHolder[size];
        }
    };
}
