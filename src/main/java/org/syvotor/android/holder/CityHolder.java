/*
 * A city record that can be passed in a Parcel. The Parcel constructor and writeToParcel move all
 * six fields in the same order, and CREATOR rebuilds it. Only title has a setter, so the other
 * fields come from a constructor or a Parcel.
 */
package org.syvotor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city of the service, read from the server as JSON (id, title, phone, lat, lng, active).
 */
public class CityHolder implements Parcelable {

    private int id;
    private String title;
    private String phone;
    private double lat;
    private double lng;
    private boolean active;

    public CityHolder() {
    }

    /**
     * Builds a holder with only an id; title and phone stay null, and lat and lng stay 0.
     */
    public CityHolder(int id) {
        this.id = id;
    }

    public CityHolder(String title) {
        this.title = title;
    }

    /**
     * Reads id, title, phone, lat, lng, then the active flag. This order must match writeToParcel.
     */
    protected CityHolder(Parcel in) {
        id = in.readInt();
        title = in.readString();
        phone = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        // The flag travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        active = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isActive() {
        return active;
    }

    public static final Creator<CityHolder> CREATOR = new Creator<CityHolder>() {
        @Override
        public CityHolder createFromParcel(Parcel in) {
            return new CityHolder(in);
        }

        @Override
        public CityHolder[] newArray(int size) {
            return new CityHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(phone);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    /**
     * Returns null for a holder built without a title.
     */
    @Override
    public String toString() {
        // The title alone, as AddressFromMapHolder.toString shows it after the street.
        return title;
    }
}
