/*
 * Holds a city name that stays null unless a reader sets the field, since there is no setter.
 */
package org.syvotor.android.holder;

/**
 * The name of the city found for a location, as the server sends it.
 */
public class CurrentCityHolder {

    private String name;

    public String getName() {
        return name;
    }
}
