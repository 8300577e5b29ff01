/*
 * Parcelable street address made of four strings: province, street, house and apartment. The
 * setters turn null into "". getAddress and getAddressFull join the parts into display text,
 * adding separators only when a part is non-empty.
 */
package org.syvotor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

import org.syvotor.android.interfaces.Address;

public class AddressHolder implements Parcelable, Address {

    /**
     * All four fields start as "", and the setters keep null out.
     */
    private String province = "";
    private String street = "";
    private String house = "";
    private String apartment = "";

    public AddressHolder() {
    }

    protected AddressHolder(Parcel in) {
        province = in.readString();
        street = in.readString();
        house = in.readString();
        apartment = in.readString();
    }

    @Override
    public String getProvince() {
        return province;
    }

    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public String getHouse() {
        return house;
    }

    @Override
    public String getApartment() {
        return apartment;
    }

    public void setProvince(String province) {
        this.province = Objects.isNull(province) ? "" : province;
    }

    public void setStreet(String street) {
        this.street = Objects.isNull(street) ? "" : street;
    }

    public void setHouse(String house) {
        this.house = Objects.isNull(house) ? "" : house;
    }

    public void setApartment(String apartment) {
        this.apartment = Objects.isNull(apartment) ? "" : apartment;
    }

    @Override
    public String getAddress() {
        // For example, street "Main" with house "5" gives "Main 5". An empty house gives just
        // "Main".
        return street + (TextUtils.isEmpty(house) ? "" : " " + house);
    }

    @Override
    public String getAddressFull() {
        // Adding apartment "12" to the example above gives "Main 5-12".
        return getAddress() + (TextUtils.isEmpty(apartment) ? "" : "-" + apartment);
    }

    public static final Creator<AddressHolder> CREATOR = new Creator<AddressHolder>() {
        @Override
        public AddressHolder createFromParcel(Parcel in) {
            return new AddressHolder(in);
        }

        @Override
        public AddressHolder[] newArray(int size) {
            return new AddressHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: province, street, house, apartment.
        // Subclasses append their own fields after these.
        dest.writeString(province);
        dest.writeString(street);
        dest.writeString(house);
        dest.writeString(apartment);
    }
}
