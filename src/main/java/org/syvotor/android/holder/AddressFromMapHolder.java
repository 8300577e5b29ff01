/*
 * Extends the parcelable address with map data: a place id, a city, coordinates, a comment and an
 * establishment flag. The value 999 in lat and lng marks missing coordinates. The fields start at
 * 999, clearLatLng restores it, and isValidLocation checks for it. Parceling writes the base
 * address fields first and then this class's own fields, and the Parcel constructor must read them
 * back in the same order.
 */
package org.syvotor.android.holder;

import android.os.Parcel;

import java.util.Objects;

import org.syvotor.android.interfaces.AddressFromMap;

public class AddressFromMapHolder extends AddressHolder implements AddressFromMap {

    private String placeId = null;
    private CityHolder city;
    /**
     * 999 lies outside any valid latitude or longitude, so it works as a "not set" marker.
     */
    private double lat = 999;
    private double lng = 999;
    private String comment = "";
    private boolean isEstablishment = false;

    public void setCity(CityHolder city) {
        this.city = city;
    }

    public void setEstablishment(boolean establishment) {
        isEstablishment = establishment;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public AddressFromMapHolder() {
    }

    protected AddressFromMapHolder(Parcel in) {
        super(in);
        city = in.readParcelable(CityHolder.class.getClassLoader());
        lat = in.readDouble();
        lng = in.readDouble();
        comment = in.readString();
        isEstablishment = in.readByte() != 0;
    }

    public AddressFromMapHolder(PlaceHolder placeHolder) {
        setPlaceId(placeHolder.getId());
        setCity(new CityHolder(placeHolder.getAddress().getCity()));
        setProvince(placeHolder.getAddress().getCity());
        setStreet(placeHolder.getAddress().getStreet());
        setHouse(placeHolder.getAddress().getHouse());
        // The alias is used when present, otherwise the description. A null from either ends up as
        // "" through setComment.
        setComment(placeHolder.getAlias() != null ? placeHolder.getAlias() : placeHolder.getDescription());
        setEstablishment(placeHolder.getType() == PlaceHolder.TYPE.ESTABLISHMENT);

        // Without a location, both coordinates keep 999, so isValidLocation returns false.
        if (placeHolder.getLocation() != null) {
            setLat(placeHolder.getLocation().lat());
            setLng(placeHolder.getLocation().lng());
        }
    }

    @Override
    public String getPlaceId() {
        return placeId;
    }

    public CityHolder getCity() {
        return city;
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLng() {
        return lng;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public boolean isEstablishment() {
        return isEstablishment;
    }

    public void setComment(String comment) {
        // Null is stored as "" so toString and callers always get a string.
        this.comment = Objects.isNull(comment) ? "" : comment;
    }

    public void setLatLng(LatLngHolder latLngHolder) {
        lat = latLngHolder.getLat();
        lng = latLngHolder.getLng();
    }

    public void clearLatLng() {
        lat = 999;
        lng = 999;
    }

    @Override
    public boolean isValidLocation() {
        // Returns false if either coordinate is still 999, so setting only lat is not enough.
        return lat != 999 && lng != 999;
    }

    public static final Creator<AddressFromMapHolder> CREATOR = new Creator<AddressFromMapHolder>() {
        @Override
        public AddressFromMapHolder createFromParcel(Parcel in) {
            return new AddressFromMapHolder(in);
        }

        @Override
        public AddressFromMapHolder[] newArray(int size) {
            return new AddressFromMapHolder[size];
        }
    };

    @Override
    public String toString() {
        // Falls back to the street when the comment is empty. For example, comment "" with street
        // "Main" gives "Main, " followed by the city's string form.
        return (getComment() == null || getComment().isEmpty() ? getStreet() : getComment()) + ", " + getCity();
    }

    public int describeContents() {
        return super.describeContents();
    }

    /**
     * The write order must match the protected constructor: base fields, city, lat, lng, comment,
     * then the establishment byte.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(city, flags);
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
        parcel.writeString(comment);
        parcel.writeByte((byte) (isEstablishment ? 1 : 0));
    }
}
