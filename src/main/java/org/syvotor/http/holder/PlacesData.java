/*
 * Holds a list of PlaceHolder entries; the class never assigns it, so an unfilled instance returns
 * null.
 */
package org.syvotor.http.holder;

import java.util.List;

import org.syvotor.android.holder.PlaceHolder;

public class PlacesData {

    private List<PlaceHolder> _places;

    public List<PlaceHolder> getPlaces() {
        return _places;
    }

}
