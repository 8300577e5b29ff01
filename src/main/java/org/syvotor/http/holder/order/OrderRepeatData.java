/*
 * Reuses OrderCreateData's fields unchanged and gives repeat-order replies their own type.
 */
package org.syvotor.http.holder.order;

public class OrderRepeatData extends OrderCreateData
{
}
