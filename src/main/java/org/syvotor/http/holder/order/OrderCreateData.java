/*
 * Gson target for the id and numeric status of an order returned by the server. Its fields have no
 * setters.
 */
package org.syvotor.http.holder.order;

public class OrderCreateData
{
    private String orderId;
    private long orderStatus;

    public String getOrderId()
    {
        return orderId;
    }

    public long getOrderStatus()
    {
        return orderStatus;
    }
}
