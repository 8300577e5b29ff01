/*
 * Plain data holder for a coupon: id, code, price limit, expiry time, active flag, and available
 * and used counts. It holds no derived values and does no validation.
 */
package org.syvotor.android.holder;

import com.prilevel.androidtools.holder.DateTimeHolder;

public class CouponHolder {

    /**
     * Stays -1 until setId is called.
     */
    private int id = -1;
    private String code = "";
    private double priceLimit = 0;
    /**
     * Starts as a new DateTimeHolder rather than null, so getExpireAt returns an object unless
     * setExpireAt(null) is called.
     */
    private DateTimeHolder expireAt = new DateTimeHolder();
    private boolean active = false;
    private int availableCount = 0;
    private int usedCount = 0;

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExpireAt(DateTimeHolder expireAt) {
        this.expireAt = expireAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPriceLimit(double priceLimit) {
        this.priceLimit = priceLimit;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public double getPriceLimit() {
        return priceLimit;
    }

    public DateTimeHolder getExpireAt() {
        return expireAt;
    }

    public boolean isActive() {
        return active;
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public int getUsedCount() {
        return usedCount;
    }
}
