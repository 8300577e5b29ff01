/*
 * Read-only view of an address split into province, street, house and apartment, plus two display
 * texts that the implementation composes from those parts.
 */
package org.syvotor.android.interfaces;

/**
 * The parts of a street address and the texts built from them.
 */
public interface Address {

    String getProvince();

    String getStreet();

    String getHouse();

    String getApartment();

    /**
     * The street with the house number.
     */
    String getAddress();

    /**
     * The street with the house number and the apartment.
     */
    String getAddressFull();
}
