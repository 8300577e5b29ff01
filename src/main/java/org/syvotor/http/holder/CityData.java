/*
 * Wraps one CurrentCityHolder; the class never assigns it, so an unfilled instance returns null.
 */
package org.syvotor.http.holder;

import org.syvotor.android.holder.CurrentCityHolder;

public class CityData {

    private CurrentCityHolder _city;

    public CurrentCityHolder getCity() {
        return _city;
    }

}
