/*
 * Gson target for a reply whose data holds a "coupons" list. It is read-only, with no setter.
 */
package org.syvotor.http.holder;

import java.util.List;

import org.syvotor.android.holder.CouponHolder;

public class CouponsData
{
    private List<CouponHolder> coupons;

    public List<CouponHolder> getCoupons()
    {
        return coupons;
    }
}
