/*
 * Carries a trip's duration, distance and list of LatLngHolder points, and moves them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * order: duration, distance, then the typed point list.
 */
package org.syvotor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TripRouteHolder implements Parcelable {
    private int duration;
    private int distance;
    private List<LatLngHolder> gpsData;

    public TripRouteHolder(int duration, int distance, List<LatLngHolder> gpsData) {
        this.duration = duration;
        this.distance = distance;
        this.gpsData = gpsData;
    }

    public TripRouteHolder() {
    }

    public int getDuration() {
        return duration;
    }

    public int getDistance() {
        return distance;
    }

    public List<LatLngHolder> getGpsData() {
        return gpsData;
    }

    protected TripRouteHolder(Parcel in) {
        duration = in.readInt();
        distance = in.readInt();
        // Reads the list that writeTypedList wrote; a list written as null comes back as null
        // rather than as an empty list.
        gpsData = in.createTypedArrayList(LatLngHolder.CREATOR);
    }

    /**
     * Throws NullPointerException when gpsData is null, as it is after the no-arg constructor.
     */
    public int size() {
        return gpsData.size();
    }

    public static final Parcelable.Creator<TripRouteHolder> CREATOR = new Parcelable.Creator<TripRouteHolder>() {

        @Override
        public TripRouteHolder createFromParcel(Parcel in) {
            return new TripRouteHolder(in);
        }

        @Override
        public TripRouteHolder[] newArray(int size) {
            return new TripRouteHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeInt(distance);
        dest.writeTypedList(gpsData);
    }
}
