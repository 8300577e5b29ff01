/*
 * Only the epoch milliseconds are stored, and that long is all the parcel carries. Every field
 * getter and formatter builds a fresh Calendar from it, so the fields follow whatever default time
 * zone is set at the moment of the call. The single field is final, so a holder never changes
 * after construction.
 */
package com.prilevel.androidtools.holder;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A moment in time (epoch milliseconds) with its calendar fields and display strings in the
 * default time zone and Locale.
 */
public class DateTimeHolder implements Parcelable {

    private final long timeInMillis;

    /**
     * Now.
     */
    public DateTimeHolder() {
        this(System.currentTimeMillis());
    }

    public DateTimeHolder(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    /**
     * @param month zero-based, as DatePicker and Calendar give it
     */
    public DateTimeHolder(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds that getInstance took from the current time, which set()
        // does not touch. For example, (2024, 2, 5, 14, 5) then gives 5 March 2024 14:05:00.000
        // local time.
        calendar.clear();
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, 0);
        this.timeInMillis = calendar.getTimeInMillis();
    }

    protected DateTimeHolder(Parcel in) {
        // Must read the same types in the same order that writeToParcel writes them.
        timeInMillis = in.readLong();
    }

    /**
     * A new Calendar set to this moment; changing it does not change this holder.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    public int getYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    /**
     * Zero-based (January is 0).
     */
    public int getMonthOfYear() {
        return getCalendar().get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    public int getHourOfDay() {
        return getCalendar().get(Calendar.HOUR_OF_DAY);
    }

    public int getMinuteOfHour() {
        return getCalendar().get(Calendar.MINUTE);
    }

    /**
     * For example "14:05".
     */
    public String getTimeString() {
        return format("HH:mm");
    }

    /**
     * For example "2024-03-05".
     */
    public String getDateString() {
        return format("yyyy-MM-dd");
    }

    /**
     * For example "2024-03-05 14:05".
     */
    public String getDateTimeString() {
        return format("yyyy-MM-dd HH:mm");
    }

    /**
     * Weekday, day and month as the Locale writes them, for example "Tue, Mar 5".
     */
    public String getDateFormattedString() {
        // The skeleton asks for weekday, day and abbreviated month; getBestDateTimePattern orders
        // them and adds separators the way the Locale does.
        return format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEdMMM"));
    }

    private String format(String pattern) {
        // A new SimpleDateFormat is made on each call, since instances of that class are not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(getCalendar().getTime());
    }

    public static final Creator<DateTimeHolder> CREATOR = new Creator<DateTimeHolder>() {
        @Override
        public DateTimeHolder createFromParcel(Parcel in) {
            return new DateTimeHolder(in);
        }

        @Override
        public DateTimeHolder[] newArray(int size) {
            return new DateTimeHolder[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeInMillis);
    }
}
