/*
 * Wraps an order's status bit mask and caches one boolean per known ORDER_STATUS flag. Each
 * constructor taking a status goes through set, which stores the mask and recomputes every flag.
 * The Parcel constructor instead restores the mask and the flags directly, in the order
 * writeToParcel emits them. getCurrent and getCurrentEncourage then choose a single status from
 * the cached flags by a fixed priority.
 */
package org.syvotor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import org.syvotor.protocol.ConstantsProtocol.ORDER_STATUS;

import lombok.AccessLevel;
import lombok.Getter;

@Getter
public class OrderStatusHolder implements Parcelable {
    /**
     * The raw mask is read through get() rather than a Lombok getter.
     */
    @Getter(AccessLevel.NONE)
    private long status;

    private boolean isOrderNew;
    private boolean isOrderCanceled;
    private boolean isOrderInProgress;
    private boolean isOrderDone = false;

    private boolean isClientBoarded;
    private boolean isClientReleased;

    private boolean isEncourage1;
    private boolean isEncourage2;
    private boolean isEncourage3;

    private boolean isCanceledByDriver;

    /**
     * The cached flags are built at once, so every getter is valid right after construction.
     */
    public OrderStatusHolder(long status) {
        set(status);
    }

    /**
     * Reads the mask and then the ten flags in write order; the flags are not recomputed from the
     * mask here.
     */
    protected OrderStatusHolder(Parcel in) {
        status = in.readLong();
        isOrderNew = in.readByte() != 0;
        isOrderCanceled = in.readByte() != 0;
        isOrderInProgress = in.readByte() != 0;
        isOrderDone = in.readByte() != 0;
        isClientBoarded = in.readByte() != 0;
        isClientReleased = in.readByte() != 0;
        isEncourage1 = in.readByte() != 0;
        isEncourage2 = in.readByte() != 0;
        isEncourage3 = in.readByte() != 0;
        isCanceledByDriver = in.readByte() != 0;
    }

    public OrderStatusHolder(ORDER_STATUS status) {
        this(status.getValue());
    }

    public long get() {
        return this.status;
    }

    /**
     * A flag is set only when all of its bits are present in status, so a multi-bit constant needs
     * every bit. For example, if a constant had value 3 and status were 1, then 1 & 3 = 1, which
     * is not 3, and the flag stays false.
     */
    public void set(long status) {
        this.status = status;
        this.isOrderNew = (this.status & ORDER_STATUS.ORDER_NEW.getValue()) == ORDER_STATUS.ORDER_NEW.getValue();
        this.isOrderCanceled = (this.status & ORDER_STATUS.ORDER_CANCELED.getValue()) == ORDER_STATUS.ORDER_CANCELED.getValue();
        this.isOrderInProgress = (this.status & ORDER_STATUS.ORDER_IN_PROGRESS.getValue()) == ORDER_STATUS.ORDER_IN_PROGRESS.getValue();
        this.isOrderDone = (this.status & ORDER_STATUS.ORDER_DONE.getValue()) == ORDER_STATUS.ORDER_DONE.getValue();
        this.isClientBoarded = (this.status & ORDER_STATUS.CLIENT_BOARDED.getValue()) == ORDER_STATUS.CLIENT_BOARDED.getValue();
        this.isClientReleased = (this.status & ORDER_STATUS.CLIENT_RELEASED.getValue()) == ORDER_STATUS.CLIENT_RELEASED.getValue();
        this.isEncourage1 = (this.status & ORDER_STATUS.ENCOURAGE_1.getValue()) == ORDER_STATUS.ENCOURAGE_1.getValue();
        this.isEncourage2 = (this.status & ORDER_STATUS.ENCOURAGE_2.getValue()) == ORDER_STATUS.ENCOURAGE_2.getValue();
        this.isEncourage3 = (this.status & ORDER_STATUS.ENCOURAGE_3.getValue()) == ORDER_STATUS.ENCOURAGE_3.getValue();
        this.isCanceledByDriver = (this.status & ORDER_STATUS.CANCELED_BY_DRIVER.getValue()) == ORDER_STATUS.CANCELED_BY_DRIVER.getValue();
    }

    public void set(ORDER_STATUS status) {
        set(status.getValue());
    }

    /**
     * Uses the same all-bits test against the live mask, so it also works for ORDER_STATUS values
     * without a cached flag. A value of 0 always passes, since any mask ANDed with 0 is 0.
     */
    public boolean isAvailable(ORDER_STATUS status) {
        return (this.status & status.getValue()) == status.getValue();
    }

    /**
     * Priority runs new, in progress, canceled, boarded, released, so a mask holding both the new
     * and canceled bits reports ORDER_NEW. The done, encourage and driver-cancel flags are not
     * consulted, so a mask holding only those yields ERROR.
     */
    public ORDER_STATUS getCurrent() {
        if (isOrderNew)
            return ORDER_STATUS.ORDER_NEW;
        if (isOrderInProgress)
            return ORDER_STATUS.ORDER_IN_PROGRESS;
        if (isOrderCanceled)
            return ORDER_STATUS.ORDER_CANCELED;

        if (isClientBoarded)
            return ORDER_STATUS.CLIENT_BOARDED;
        if (isClientReleased)
            return ORDER_STATUS.CLIENT_RELEASED;

        return ORDER_STATUS.ERROR;
    }

    /**
     * True when any of the three encourage bits is present.
     */
    public boolean isEncourage() {
        return isEncourage1 || isEncourage2 || isEncourage3;
    }

    /**
     * Returns the highest encourage level set, checking 3 before 2 before 1. fallback is
     * returned when none is set.
     */
    public long getCurrentEncourage(long fallback) {
        if (isEncourage3)
            return ORDER_STATUS.ENCOURAGE_3.getValue();
        if (isEncourage2)
            return ORDER_STATUS.ENCOURAGE_2.getValue();
        if (isEncourage1)
            return ORDER_STATUS.ENCOURAGE_1.getValue();

        return fallback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(status);
        // The flags are written even though they derive from the mask, so the reader restores them
        // without calling set.
        dest.writeByte((byte) (isOrderNew ? 1 : 0));
        dest.writeByte((byte) (isOrderCanceled ? 1 : 0));
        dest.writeByte((byte) (isOrderInProgress ? 1 : 0));
        dest.writeByte((byte) (isOrderDone ? 1 : 0));
        dest.writeByte((byte) (isClientBoarded ? 1 : 0));
        dest.writeByte((byte) (isClientReleased ? 1 : 0));
        dest.writeByte((byte) (isEncourage1 ? 1 : 0));
        dest.writeByte((byte) (isEncourage2 ? 1 : 0));
        dest.writeByte((byte) (isEncourage3 ? 1 : 0));
        dest.writeByte((byte) (isCanceledByDriver ? 1 : 0));
    }

    public static final Creator<OrderStatusHolder> CREATOR = new Creator<OrderStatusHolder>() {
        @Override
        public OrderStatusHolder createFromParcel(Parcel in) {
            return new OrderStatusHolder(in);
        }

        @Override
        public OrderStatusHolder[] newArray(int size) {
            return new OrderStatusHolder[size];
        }
    };
}
