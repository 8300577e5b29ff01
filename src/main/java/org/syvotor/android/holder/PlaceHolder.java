/*
 * Describes a place: identifiers, an optional structured address, formatted text, coordinates and
 * a type that defaults to STREET. Setters return the object, so calls can be chained.
 */
package org.syvotor.android.holder;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Accessors(chain = true)
public class PlaceHolder {
    @Setter private String id;
    @Setter private String alias;
    @Setter private Address address;
    @Setter private String formattedAddress;
    @Setter private String description;
    @Setter private Location location;
    @Setter private TYPE type = TYPE.STREET;

    public static enum TYPE {
        STREET, ESTABLISHMENT, ADDRESS, CITY, CUSTOM
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    public static class Address {
        private String city;
        private String street;
        private String house;
        private String streetLong;

        @Builder
        Address(String city, String street, String house, String streetLong) {
            this.city = city;
            this.street = street;
            this.house = house;
            this.streetLong = streetLong;
        }
    }

    public record Location(double lat, double lng) {}
}
