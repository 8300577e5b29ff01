/*
 * Callback that hands over an order whose status has changed.
 */
package org.syvotor.android.interfaces;

import org.syvotor.android.holder.order.OrderHolder;

public interface OnOrderStatusChanged {

    void onStatusChanged(OrderHolder order);
}
