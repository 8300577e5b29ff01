/*
 * Callback that receives the outcome of an address search: one AddressFromMapHolder or null.
 */
package org.syvotor.android.interfaces;

import org.syvotor.android.holder.AddressFromMapHolder;

public interface OnAddressSearched {

    /**
     * @param address the address found, or null when nothing was found
     */
    void showResult(AddressFromMapHolder address);
}
