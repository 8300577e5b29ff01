/*
 * Extends an order with data recorded after the trip: rating, comments, rebate and a date. Its
 * parcel layout is the MainOrderHolder block followed by date, rating, comments and rebate, and
 * the fields are read back in that same order.
 */
package org.syvotor.android.holder.order;

import android.os.Parcel;

import com.prilevel.androidtools.holder.DateTimeHolder;

public class OrderHistoryHolder extends MainOrderHolder {
    private int rating = 0;
    private String comments = "";
    private double rebate = 0.0;
    private DateTimeHolder date;

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDate(DateTimeHolder date) {
        this.date = date;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setRebate(double rebate) {
        this.rebate = rebate;
    }

    public OrderHistoryHolder() {
    }

    public DateTimeHolder getDate() {
        return date;
    }

    /**
     * super(in) must run first because the base block sits at the front of the parcel; the read
     * order here, with date before rating, follows writeToParcel rather than the field
     * declarations.
     */
    protected OrderHistoryHolder(Parcel in) {
        super(in);
        date = in.readParcelable(DateTimeHolder.class.getClassLoader());
        rating = in.readInt();
        comments = in.readString();
        rebate = in.readDouble();
    }

    /**
     * Takes only the base fields from the order; rating stays 0, comments stays empty, rebate
     * stays 0.0 and date stays null until they are set.
     */
    public OrderHistoryHolder(OrderHolder order) {
        super(order);
    }

    public int getRating() {
        return rating;
    }

    public String getComments() {
        return comments;
    }

    public double getRebate() {
        return rebate;
    }

    public static final Creator<OrderHistoryHolder> CREATOR = new Creator<OrderHistoryHolder>() {
        @Override
        public OrderHistoryHolder createFromParcel(Parcel in) {
            return new OrderHistoryHolder(in);
        }

        @Override
        public OrderHistoryHolder[] newArray(int size) {
            return new OrderHistoryHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(date, flags);
        dest.writeInt(rating);
        dest.writeString(comments);
        dest.writeDouble(rebate);
    }
}
