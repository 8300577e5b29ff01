/*
 * Holds the current order and a prior one as filled by OrderResumeAnswer. Either may be null when
 * the reply lacks that order or the order has no id.
 */
package org.syvotor.http.holder.order;

import org.syvotor.android.holder.order.OrderHolder;

public class OrderResumeData
{
    private OrderHolder order;
    private OrderHolder orderPrior;

    public void setOrder(OrderHolder order)
    {
        this.order = order;
    }

    public void setOrderPrior(OrderHolder orderPrior)
    {
        this.orderPrior = orderPrior;
    }

    public OrderHolder getOrder()
    {
        return order;
    }

    public OrderHolder getOrderPrior()
    {
        return orderPrior;
    }
}
