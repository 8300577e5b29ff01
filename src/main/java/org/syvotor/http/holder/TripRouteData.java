/*
 * Wraps one TripRouteHolder; the class never assigns it, so an unfilled instance returns null.
 */
package org.syvotor.http.holder;

import org.syvotor.android.holder.TripRouteHolder;

public class TripRouteData {

    private TripRouteHolder _tripRoute;

    public TripRouteHolder getTripRoute() {
        return _tripRoute;
    }

}
