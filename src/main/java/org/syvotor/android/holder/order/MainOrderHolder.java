/*
 * Holds the fields the order classes share: both addresses, driver, car type, distance, still
 * time, price, status, a payment split and a pay-confirmed flag, with the nested Pay class holding
 * the payment amounts. Both classes are Parcelable. Subclasses call the Parcel constructor and
 * writeToParcel through super first and then append their own fields, so this base layout must
 * stay at the front in a fixed order. The OrderHolder constructor lets a subclass such as
 * OrderHistoryHolder start from an existing order.
 */
package org.syvotor.android.holder.order;

import android.os.Parcel;
import android.os.Parcelable;

import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.CarTypeHolder;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.android.holder.OrderStatusHolder;
import org.syvotor.protocol.ConstantsProtocol;

public class MainOrderHolder implements Parcelable {
    /**
     * Null means no id yet; setId keeps this either null or a non-empty string.
     */
    private String id = null;
    private AddressFromMapHolder addressFrom;
    private AddressFromMapHolder addressTo;
    private DriverHolder driver;
    private CarTypeHolder carType;
    private double distance = 0.0;
    private double stillTime = 0.0;
    private double price = 0.0;
    /**
     * A new order starts in the ORDER_NEW status with an all-zero Pay, so getStatus and getPay
     * return non-null values unless a setter or a parcel puts null there.
     */
    private OrderStatusHolder status = new OrderStatusHolder(ConstantsProtocol.ORDER_STATUS.ORDER_NEW);
    private Pay pay = new Pay();
    private boolean isPayConfirmed = false;

    public void setAddressFrom(AddressFromMapHolder addressFrom) {
        this.addressFrom = addressFrom;
    }

    public void setAddressTo(AddressFromMapHolder addressTo) {
        this.addressTo = addressTo;
    }

    public void setCarType(CarTypeHolder carType) {
        this.carType = carType;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDriver(DriverHolder driver) {
        this.driver = driver;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public void setPayConfirmed(boolean payConfirmed) {
        isPayConfirmed = payConfirmed;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setStatus(OrderStatusHolder status) {
        this.status = status;
    }

    public void setStillTime(double stillTime) {
        this.stillTime = stillTime;
    }

    /**
     * Splits a payment across five sources; nothing here sums them or checks them against the
     * order price. Its parcel layout is five doubles in the order cash, company, credits, coupon,
     * card.
     */
    public static class Pay implements Parcelable {
        private double cash = 0.0;
        private double company = 0.0;
        private double credits = 0.0;
        private double coupon = 0.0;
        private double card = 0.0;

        public void setCard(double card) {
            this.card = card;
        }

        public void setCash(double cash) {
            this.cash = cash;
        }

        public void setCompany(double company) {
            this.company = company;
        }

        public void setCoupon(double coupon) {
            this.coupon = coupon;
        }

        public void setCredits(double credits) {
            this.credits = credits;
        }

        public Pay() {
        }

        /**
         * Must read in the order that writeToParcel writes; because all five values are doubles,
         * swapping two reads would exchange the amounts without any error.
         */
        protected Pay(Parcel in) {
            cash = in.readDouble();
            company = in.readDouble();
            credits = in.readDouble();
            coupon = in.readDouble();
            card = in.readDouble();
        }

        public static final Creator<Pay> CREATOR = new Creator<Pay>() {
            @Override
            public Pay createFromParcel(Parcel in) {
                return new Pay(in);
            }

            @Override
            public Pay[] newArray(int size) {
                return new Pay[size];
            }
        };

        public double getCash() {
            return cash;
        }

        public double getCompany() {
            return company;
        }

        public double getCredits() {
            return credits;
        }

        public double getCoupon() {
            return coupon;
        }

        public double getCard() {
            return card;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(cash);
            dest.writeDouble(company);
            dest.writeDouble(credits);
            dest.writeDouble(coupon);
            dest.writeDouble(card);
        }
    }

    public MainOrderHolder() {
    }

    /**
     * Mirrors writeToParcel field by field. readParcelable uses the class name that
     * writeParcelable stored to pick the matching CREATOR, so a null reference written there is
     * read back as null.
     */
    protected MainOrderHolder(Parcel in) {
        id = in.readString();
        addressFrom = in.readParcelable(AddressFromMapHolder.class.getClassLoader());
        addressTo = in.readParcelable(AddressFromMapHolder.class.getClassLoader());
        driver = in.readParcelable(DriverHolder.class.getClassLoader());
        carType = in.readParcelable(CarTypeHolder.class.getClassLoader());
        distance = in.readDouble();
        stillTime = in.readDouble();
        price = in.readDouble();
        status = in.readParcelable(OrderStatusHolder.class.getClassLoader());
        pay = in.readParcelable(Pay.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        isPayConfirmed = in.readByte() != 0;
    }

    /**
     * Copies references, not objects: the new holder shares addressFrom, driver, status, pay and
     * the other objects with the source, so a change made to Pay through one holder is visible
     * through the other. The id is taken as is, without the empty-to-null rule in setId.
     */
    protected MainOrderHolder(OrderHolder from) {
        id = from.getId();
        addressFrom = from.getAddressFrom();
        addressTo = from.getAddressTo();
        driver = from.getDriver();
        carType = from.getCarType();
        distance = from.getDistance();
        stillTime = from.getStillTime();
        price = from.getPrice();
        status = from.getStatus();
        pay = from.getPay();
        isPayConfirmed = from.isPayConfirmed();
    }

    public String getId() {
        return id;
    }

    public AddressFromMapHolder getAddressFrom() {
        return addressFrom;
    }

    public AddressFromMapHolder getAddressTo() {
        return addressTo;
    }

    public DriverHolder getDriver() {
        return driver;
    }

    public CarTypeHolder getCarType() {
        return carType;
    }

    public double getDistance() {
        return distance;
    }

    public double getStillTime() {
        return stillTime;
    }

    public double getPrice() {
        return price;
    }

    public OrderStatusHolder getStatus() {
        return status;
    }

    public Pay getPay() {
        return pay;
    }

    public boolean isPayConfirmed() {
        return isPayConfirmed;
    }

    /**
     * An empty string is stored as null, so calling setId("") and then getId() returns null, not
     * "".
     */
    public void setId(String id) {
        if (id != null && id.length() > 0) {
            this.id = id;
        } else {
            this.id = null;
        }
    }

    public static final Creator<MainOrderHolder> CREATOR = new Creator<MainOrderHolder>() {
        @Override
        public MainOrderHolder createFromParcel(Parcel in) {
            return new MainOrderHolder(in);
        }

        @Override
        public MainOrderHolder[] newArray(int size) {
            return new MainOrderHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses append their fields after this block, so adding or reordering a field here shifts
     * every subclass field, and the Parcel constructor must change to match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(addressFrom, flags);
        dest.writeParcelable(addressTo, flags);
        dest.writeParcelable(driver, flags);
        dest.writeParcelable(carType, flags);
        dest.writeDouble(distance);
        dest.writeDouble(stillTime);
        dest.writeDouble(price);
        dest.writeParcelable(status, flags);
        dest.writeParcelable(pay, flags);
        dest.writeByte((byte) (isPayConfirmed ? 1 : 0));
    }
}
