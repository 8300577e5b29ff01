/*
 * Adds map data to the address parts, so a picked or searched place carries its identifier,
 * position and a free comment.
 */
package org.syvotor.android.interfaces;

/**
 * An address with a place id, coordinates and a comment, as picked on the map or found by a
 * search.
 */
public interface AddressFromMap extends Address {

    String getPlaceId();

    double getLat();

    double getLng();

    String getComment();

    boolean isEstablishment();

    /**
     * True when both coordinates are set.
     */
    boolean isValidLocation();
}
