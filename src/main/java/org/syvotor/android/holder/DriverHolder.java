/*
 * Holds one driver's profile, car details, live position and availability, and passes them between
 * Android components as a Parcelable. The Parcel constructor reads fields in exactly the order and
 * types that writeToParcel writes them, so both lists must change together or every later field is
 * misread. CREATOR routes unparcelling through that constructor, and Lombok supplies a getter and
 * setter for each field.
 */
package org.syvotor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DriverHolder implements Parcelable {
    private int id = -1;
    private String deviceId = "";
    private String name = "";
    private String phone = "";
    private String permitNumber = "";
    private double rating = 0;
    private String carNumber = "";
    private String carModel = "";
    private String carColor = "";
    private int year = 0;
    private CarTypeHolder carType;
    private int passengersCount = 4;

    private int timeToArrive = -1;
    private long targetArriveTime = -1;
    private double lat = 0;
    private double lng = 0;
    private int bearing = 0;
    private double distance = 0;

    private boolean online = false;
    private boolean isFree = false;

    protected DriverHolder(Parcel in) {
        id = in.readInt();
        deviceId = in.readString();
        name = in.readString();
        phone = in.readString();
        permitNumber = in.readString();
        rating = in.readDouble();
        carNumber = in.readString();
        carModel = in.readString();
        carColor = in.readString();
        year = in.readInt();
        // carType has no default and may be null; writeParcelable and readParcelable both accept
        // null, so the stream stays aligned.
        carType = in.readParcelable(CarTypeHolder.class.getClassLoader());
        passengersCount = in.readInt();
        timeToArrive = in.readInt();
        targetArriveTime = in.readLong();
        lat = in.readDouble();
        lng = in.readDouble();
        bearing = in.readInt();
        distance = in.readDouble();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        online = in.readByte() != 0;
        isFree = in.readByte() != 0;
    }

    public DriverHolder() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(deviceId);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(permitNumber);
        dest.writeDouble(rating);
        dest.writeString(carNumber);
        dest.writeString(carModel);
        dest.writeString(carColor);
        dest.writeInt(year);
        // The write flags are passed on so the nested car type is written under the same flags as
        // its parent.
        dest.writeParcelable(carType, flags);
        dest.writeInt(passengersCount);
        dest.writeInt(timeToArrive);
        dest.writeLong(targetArriveTime);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(bearing);
        dest.writeDouble(distance);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (isFree ? 1 : 0));
    }

    /**
     * Android looks this field up by name to rebuild instances and arrays, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<DriverHolder> CREATOR = new Creator<DriverHolder>() {
        @Override
        public DriverHolder createFromParcel(Parcel in) {
            return new DriverHolder(in);
        }

        @Override
        public DriverHolder[] newArray(int size) {
            return new DriverHolder[size];
        }
    };
}
