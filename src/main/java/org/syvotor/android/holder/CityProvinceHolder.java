/*
 * Parcelable province with an id, a title and the city it belongs to. toString returns the title,
 * so the object shows as its title wherever it is turned into text.
 */
package org.syvotor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

public class CityProvinceHolder implements Parcelable {

    private int id = -1;
    private String title = "";
    private CityHolder city;

    public void setCity(CityHolder city) {
        this.city = city;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CityProvinceHolder() {
    }

    protected CityProvinceHolder(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // The city is read with CityHolder's class loader, matching the writeParcelable call in
        // writeToParcel.
        city = in.readParcelable(CityHolder.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public CityHolder getCity() {
        return city;
    }

    public static final Creator<CityProvinceHolder> CREATOR = new Creator<CityProvinceHolder>() {
        @Override
        public CityProvinceHolder createFromParcel(Parcel in) {
            return new CityProvinceHolder(in);
        }

        @Override
        public CityProvinceHolder[] newArray(int size) {
            return new CityProvinceHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: id, title, then city.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeParcelable(city, flags);
    }

    @Override
    public String toString() {
        return title;
    }
}
