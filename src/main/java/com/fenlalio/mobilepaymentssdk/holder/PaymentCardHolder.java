/*
 * Plain Gson model with private fields and no constructor, so Gson fills every field by reflection
 * when a stored card is read. From code, every field can be set except id, and every field can be
 * read except title and token.
 */
package com.fenlalio.mobilepaymentssdk.holder;

/**
 * A stored payment card as the server knows it. Gson reads and writes the fields under their own
 * names: id, title, type ("4" Visa, "5" Mastercard, "3" Amex: the first PAN digit), lastDigits,
 * expireMonth, expireYear (two digits) and token (the payment SDK's card token).
 */
public class PaymentCardHolder {

    /**
     * There is no setter, so a holder built in code keeps 0 here; only a holder that Gson read
     * carries the server's id.
     */
    private int id;
    private String title;
    private String type;
    private String lastDigits;
    private int expireMonth;
    private int expireYear;
    private String token;

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public void setLastDigits(String lastDigits) {
        this.lastDigits = lastDigits;
    }

    public int getExpireMonth() {
        return expireMonth;
    }

    public void setExpireMonth(int expireMonth) {
        this.expireMonth = expireMonth;
    }

    public int getExpireYear() {
        return expireYear;
    }

    public void setExpireYear(int expireYear) {
        this.expireYear = expireYear;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
