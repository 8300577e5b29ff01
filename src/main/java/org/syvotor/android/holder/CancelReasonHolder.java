/*
 * A cancel reason that can be passed in a Parcel. The Parcel constructor and writeToParcel move
 * the three fields in the same order, and CREATOR lets Android rebuild the holder.
 */
package org.syvotor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reason for cancelling an order. An id of -1 means no reason was chosen.
 */
public class CancelReasonHolder implements Parcelable {

    /**
     * Empty strings as defaults keep a new holder's type and title non-null until they are set.
     */
    private int id = -1;
    private String type = "";
    private String title = "";

    public CancelReasonHolder() {
    }

    /**
     * Reads id, type, then title. This order must match writeToParcel.
     */
    protected CancelReasonHolder(Parcel in) {
        id = in.readInt();
        type = in.readString();
        title = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static final Creator<CancelReasonHolder> CREATOR = new Creator<CancelReasonHolder>() {
        @Override
        public CancelReasonHolder createFromParcel(Parcel in) {
            return new CancelReasonHolder(in);
        }

        @Override
        public CancelReasonHolder[] newArray(int size) {
            return new CancelReasonHolder[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(title);
    }
}
