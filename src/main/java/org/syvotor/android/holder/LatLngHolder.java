/*
 * A coordinate pair that can be passed in a Parcel. The Parcel constructor and writeToParcel carry
 * lat and then lng, and CREATOR rebuilds the holder. With no setters, values come only from
 * field-setting readers or a Parcel.
 */
package org.syvotor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One route point, read from and written to JSON as lat and lng.
 */
public class LatLngHolder implements Parcelable {

    private double lat;
    private double lng;

    /**
     * Leaves lat and lng at 0 until they are set.
     */
    public LatLngHolder() {
    }

    /**
     * Reads lat, then lng. This order must match writeToParcel.
     */
    protected LatLngHolder(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public static final Creator<LatLngHolder> CREATOR = new Creator<LatLngHolder>() {
        @Override
        public LatLngHolder createFromParcel(Parcel in) {
            return new LatLngHolder(in);
        }

        @Override
        public LatLngHolder[] newArray(int size) {
            return new LatLngHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep lat before lng, the order the Parcel constructor reads.
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }
}
