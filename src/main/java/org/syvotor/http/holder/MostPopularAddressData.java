/*
 * Holds the address list from the most-popular-addresses reply; MostPopularAddressGetAnswer marks
 * each entry as an establishment after parsing.
 */
package org.syvotor.http.holder;

import java.util.List;

import org.syvotor.android.holder.AddressFromMapHolder;

public class MostPopularAddressData {

    private List<AddressFromMapHolder> _mostPopularAddress;

    public List<AddressFromMapHolder> getMostPopularAddress() {
        return _mostPopularAddress;
    }
}
