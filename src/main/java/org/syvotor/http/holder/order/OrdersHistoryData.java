/*
 * Holds a list of order history entries; the class never assigns the field, so an unfilled
 * instance returns null from getOrdersHistory.
 */
package org.syvotor.http.holder.order;

import java.util.List;

import org.syvotor.android.holder.order.OrderHistoryHolder;

public class OrdersHistoryData {

    private List<OrderHistoryHolder> _ordersHistory;

    public List<OrderHistoryHolder> getOrdersHistory() {
        return _ordersHistory;
    }

}
