/*
 * A one-method callback that hands the clicked item to its listener.
 */
package com.prilevel.androidtools.interfaces;

public interface OnItemClickListener<T> {
    void onItemClickListener(T item);
}
