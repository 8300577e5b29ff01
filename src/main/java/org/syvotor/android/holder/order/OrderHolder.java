/*
 * Extends the base order with request details: a car type selection, an attribute bit mask, the
 * passenger count, a scheduled arrival time, cancellation data, comments, a single-driver flag and
 * a trip route. It writes its fields after the MainOrderHolder block, and readParcelable finds
 * this class's own CREATOR, so an order written as an OrderHolder is read back as one. isPrior and
 * isBusiness derive flags from arrivalTime and attributes.
 */
package org.syvotor.android.holder.order;

import android.os.Parcel;

import org.syvotor.android.holder.CancelReasonHolder;
import org.syvotor.android.holder.TripRouteHolder;
import org.syvotor.constants.EnumConstants;

/**
 * Order holder
 */
public class OrderHolder extends MainOrderHolder {

    private int carTypes;

    private int attributes = 0; // bit mask of attributes
    private int passengersCount = 1; // number of passengers
    /**
     * -1 marks no scheduled arrival; isPrior counts only values above 0 as scheduled.
     */
    private long arrivalTime = -1L;
    /**
     * Starts as a new CancelReasonHolder, while tripRoute starts as null and carTypes as 0.
     */
    private CancelReasonHolder cancelReason = new CancelReasonHolder();
    private String comments = "";
    private long cancelTime = 0;
    private boolean isSingleDriver = false;
    private TripRouteHolder tripRoute;


    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }

    public void setCancelReason(CancelReasonHolder cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCancelTime(long cancelTime) {
        this.cancelTime = cancelTime;
    }

    public void setCarTypes(int carTypes) {
        this.carTypes = carTypes;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setPassengersCount(int passengersCount) {
        this.passengersCount = passengersCount;
    }

    public void setSingleDriver(boolean singleDriver) {
        isSingleDriver = singleDriver;
    }

    public void setTripRoute(TripRouteHolder tripRoute) {
        this.tripRoute = tripRoute;
    }

    public OrderHolder() {
    }

    public int getCarTypes() {
        return carTypes;
    }

    /**
     * Reads in exactly the write order, ending with tripRoute and then the single-driver byte,
     * which differs from the order in which the fields are declared.
     */
    protected OrderHolder(Parcel in) {
        super(in);
        carTypes = in.readInt();
        attributes = in.readInt();
        passengersCount = in.readInt();
        arrivalTime = in.readLong();
        cancelReason = in.readParcelable(CancelReasonHolder.class.getClassLoader());
        comments = in.readString();
        cancelTime = in.readLong();
        tripRoute = in.readParcelable(TripRouteHolder.class.getClassLoader());
        isSingleDriver = in.readByte() != 0;
    }

    public static final Creator<OrderHolder> CREATOR = new Creator<OrderHolder>() {
        @Override
        public OrderHolder createFromParcel(Parcel in) {
            return new OrderHolder(in);
        }

        @Override
        public OrderHolder[] newArray(int size) {
            return new OrderHolder[size];
        }
    };

    public int getAttributes() {
        return attributes;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public CancelReasonHolder getCancelReason() {
        return cancelReason;
    }

    public String getComments() {
        return comments;
    }

    public long getCancelTime() {
        return cancelTime;
    }

    public TripRouteHolder getTripRoute() {
        return tripRoute;
    }

    public boolean isSingleDriver() {
        return isSingleDriver;
    }

    /**
     * Both the default -1 and 0 give false; an arrivalTime of 1 gives true.
     */
    public boolean isPrior() {
        return arrivalTime > 0L;
    }

    /**
     * True only when every bit of the CLIENT_COMPANY mask is set in attributes; other bits are
     * ignored, so combining it with other attributes still gives true.
     */
    public boolean isBusiness() {
        return (attributes & EnumConstants.ATTRIBUTE.CLIENT_COMPANY.getValue()) == EnumConstants.ATTRIBUTE.CLIENT_COMPANY.getValue();
    }

    /**
     * Appends after the base block; a field added here must be read at the same position in the
     * Parcel constructor. The inherited describeContents, which returns 0, applies here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(carTypes);
        dest.writeInt(attributes);
        dest.writeInt(passengersCount);
        dest.writeLong(arrivalTime);
        dest.writeParcelable(cancelReason, flags);
        dest.writeString(comments);
        dest.writeLong(cancelTime);
        dest.writeParcelable(tripRoute, flags);
        dest.writeByte((byte) (isSingleDriver ? 1 : 0));
    }

}
