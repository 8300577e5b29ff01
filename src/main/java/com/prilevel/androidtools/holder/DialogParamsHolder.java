/*
 * A mutable bag with no checks: any field may stay at its default, and the MainDialog subclass
 * that reads a field decides what it means on screen. The defaults are null for objects, false for
 * status, 0 for the two button resource ids and -1 for checkedItem.
 */
package com.prilevel.androidtools.holder;

import android.content.DialogInterface;

/**
 * Parameters of a MainDialog. Every setter returns this holder, so a dialog is described in one
 * chain.
 */
public class DialogParamsHolder {

    /**
     * Callback of a date and time picker dialog.
     */
    public interface OnDateTimeSet {
        /**
         * @param timeMillis the chosen time, or -1 when the chosen time was cleared
         */
        void set(long timeMillis);

        void cancel();
    }

    /**
     * When this is null, MainDialog.getMode falls back to the dialog's getDefault.
     */
    private Enum<?> mode;
    private String title;
    private String message;
    private boolean status;
    /**
     * Stays 0 until set; the dialog that reads it decides what 0 means.
     */
    private int positiveResId;
    private int negativeResId;
    /**
     * DialogInterface.OnClickListener receives the dialog and which button or item was clicked, so
     * one listener can serve several buttons.
     */
    private DialogInterface.OnClickListener onClickListener;
    private DialogInterface.OnClickListener itemOnClickListener;
    /**
     * Typed Object, so the reading dialog casts it, and a wrong type fails only there, at runtime.
     */
    private Object items;
    /**
     * -1 means no item is checked.
     */
    private int checkedItem = -1;
    /**
     * Also untyped: its runtime type must match what the reading dialog casts it to.
     */
    private Object initValue;
    /**
     * The holder keeps the caller's own callback object, so the dialog reports straight to it.
     */
    private OnDateTimeSet onDateTimeSet;

    public Enum<?> getMode() {
        return mode;
    }

    public DialogParamsHolder setMode(Enum<?> mode) {
        this.mode = mode;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DialogParamsHolder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public DialogParamsHolder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isStatus() {
        return status;
    }

    public DialogParamsHolder setStatus(boolean status) {
        this.status = status;
        return this;
    }

    public int getPositiveResId() {
        return positiveResId;
    }

    public DialogParamsHolder setPositiveResId(int positiveResId) {
        this.positiveResId = positiveResId;
        return this;
    }

    public int getNegativeResId() {
        return negativeResId;
    }

    public DialogParamsHolder setNegativeResId(int negativeResId) {
        this.negativeResId = negativeResId;
        return this;
    }

    public DialogInterface.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public DialogParamsHolder setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public DialogInterface.OnClickListener getItemOnClickListener() {
        return itemOnClickListener;
    }

    public DialogParamsHolder setItemOnClickListener(DialogInterface.OnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
        return this;
    }

    public Object getItems() {
        return items;
    }

    public DialogParamsHolder setItems(Object items) {
        this.items = items;
        return this;
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    public DialogParamsHolder setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
        return this;
    }

    public Object getInitValue() {
        return initValue;
    }

    public DialogParamsHolder setInitValue(Object initValue) {
        this.initValue = initValue;
        return this;
    }

    public OnDateTimeSet getOnDateTimeSet() {
        return onDateTimeSet;
    }

    public DialogParamsHolder setOnDateTimeSet(OnDateTimeSet onDateTimeSet) {
        this.onDateTimeSet = onDateTimeSet;
        return this;
    }
}
