/*
 * Gson target wrapping a single payment card under the "card" key, read-only.
 */
package org.syvotor.http.holder;

import com.fenlalio.mobilepaymentssdk.holder.PaymentCardHolder;

public class PaymentCardData
{
    private PaymentCardHolder card;
    public PaymentCardHolder getCard()
    {
        return card;
    }
}
