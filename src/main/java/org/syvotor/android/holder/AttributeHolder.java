/*
 * Parcelable attribute with an id, a title and a checked flag. The id is -1 until set.
 */
package org.syvotor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

public class AttributeHolder implements Parcelable {

    private int id = -1;
    private String title = "";
    private boolean isChecked = false;

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AttributeHolder() {
    }

    protected AttributeHolder(Parcel in) {
        id = in.readInt();
        // Only id and title are read, so an unparcelled copy always starts unchecked.
        title = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public AttributeHolder(int id, String title) {

        this.id = id;
        this.title = title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public static final Creator<AttributeHolder> CREATOR = new Creator<AttributeHolder>() {
        @Override
        public AttributeHolder createFromParcel(Parcel in) {
            return new AttributeHolder(in);
        }

        @Override
        public AttributeHolder[] newArray(int size) {
            return new AttributeHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the constructor's read order: id, then title.
        dest.writeInt(id);
        dest.writeString(title);
    }
}
