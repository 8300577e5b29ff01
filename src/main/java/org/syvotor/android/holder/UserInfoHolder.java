/*
 * Plain mutable holder for the signed-in rider's profile, filled through its setters from the
 * userinfo reply. HttpHelperTest reads ordersCount back: a reply with "ordersCount":7 gives
 * getOrdersCount() 7.
 */
package org.syvotor.android.holder;

import com.fenlalio.mobilepaymentssdk.holder.PaymentCardHolder;

/**
 * The logged-in user's details, read from the server as JSON. The card is null when none is on
 * file.
 */
public class UserInfoHolder {

    private String name;
    private String surname;
    private String email;
    private long registrationTime;
    private long lastLoginTime;
    /**
     * Each field keeps its Java default (0, 0.0 or null) until its setter runs.
     */
    private int ordersCount;
    private double credits;
    private PaymentCardHolder card;

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getRegistrationTime() {
        return registrationTime;
    }

    public void setRegistrationTime(long registrationTime) {
        this.registrationTime = registrationTime;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getOrdersCount() {
        return ordersCount;
    }

    public void setOrdersCount(int ordersCount) {
        this.ordersCount = ordersCount;
    }

    public double getCredits() {
        return credits;
    }

    public void setCredits(double credits) {
        this.credits = credits;
    }

    public PaymentCardHolder getCard() {
        return card;
    }

    public void setCard(PaymentCardHolder card) {
        this.card = card;
    }

    /**
     * Derived from the card field alone, so setCard(null) makes it false; no separate flag is kept
     * in step.
     */
    public boolean isCard() {
        return card != null;
    }
}
