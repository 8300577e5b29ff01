/*
 * Car type record that adds an id, a city id, titles in three languages and three flags to the
 * inherited prices. Setters return this so calls can be chained. getTitle and setTitle pick a
 * title field by language code: "lt" and "ru" have their own fields, and any other code uses
 * English. Parceling writes the inherited prices first and then this class's fields, and the
 * Parcel constructor reads them back in that order.
 */
package org.syvotor.android.holder;

import android.os.Parcel;

public class CarTypeHolder extends PricesHolder {
    /**
     * A value of -1 means no id or city has been assigned.
     */
    private int id = -1;
    private int cityId = -1;
    private String titleLT = "";
    private String titleEN = "";
    private String titleRU = "";
    private boolean isNonTaxi = false;
    private boolean isActive = false;
    private boolean isChecked = false;

    public CarTypeHolder setActive(boolean active) {
        isActive = active;
        return this;
    }

    public CarTypeHolder setChecked(boolean checked) {
        isChecked = checked;
        return this;
    }

    public CarTypeHolder setCityId(int cityId) {
        this.cityId = cityId;
        return this;
    }

    public CarTypeHolder setId(int id) {
        this.id = id;
        return this;
    }

    public CarTypeHolder setNonTaxi(boolean nonTaxi) {
        isNonTaxi = nonTaxi;
        return this;
    }

    public CarTypeHolder setTitleEN(String titleEN) {
        this.titleEN = titleEN;
        return this;
    }

    public CarTypeHolder setTitleLT(String titleLT) {
        this.titleLT = titleLT;
        return this;
    }

    public CarTypeHolder setTitleRU(String titleRU) {
        this.titleRU = titleRU;
        return this;
    }

    protected CarTypeHolder(Parcel in) {
        super(in);
        id = in.readInt();
        cityId = in.readInt();
        titleLT = in.readString();
        titleEN = in.readString();
        titleRU = in.readString();
        isNonTaxi = in.readByte() != 0;
        isActive = in.readByte() != 0;
        isChecked = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public int getCityId() {
        return cityId;
    }

    public CarTypeHolder() {
    }

    public CarTypeHolder(int id) {
        this.id = id;
    }

    public CarTypeHolder(int id, int cityId) {
        this.id = id;
        this.cityId = cityId;
    }

    public CarTypeHolder(int id, int cityId, double boardingPrice, double price, double externalPrice, double stillPrice, double minTripPrice) {
        super(boardingPrice, price, externalPrice, stillPrice, minTripPrice);
        this.id = id;
        this.cityId = cityId;
    }


    public String getTitleLT() {
        return titleLT;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public String getTitleRU() {
        return titleRU;
    }

    public boolean isNonTaxi() {
        return isNonTaxi;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * For example, "de" returns titleEN. A null language throws NullPointerException, because a
     * switch on a String does.
     */
    public String getTitle(String language) {
        return switch (language) {
            case "lt" -> titleLT;
            case "ru" -> titleRU;
            default -> titleEN;
        };
    }

    /**
     * Uses the same language mapping as getTitle, so a title set for "fr" is stored as the English
     * title.
     */
    public void setTitle(String title, String language) {
        switch (language) {
            case "lt" -> titleLT = title;
            case "ru" -> titleRU = title;
            default -> titleEN = title;
        }
    }

    public static final Creator<CarTypeHolder> CREATOR = new Creator<CarTypeHolder>() {
        @Override
        public CarTypeHolder createFromParcel(Parcel in) {
            return new CarTypeHolder(in);
        }

        @Override
        public CarTypeHolder[] newArray(int size) {
            return new CarTypeHolder[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The prices come first, then id, cityId, the three titles, and the three flag bytes,
        // matching the protected constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeInt(cityId);
        dest.writeString(titleLT);
        dest.writeString(titleEN);
        dest.writeString(titleRU);
        dest.writeByte((byte) (isNonTaxi ? 1 : 0));
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}
