/*
 * Stand-in for the taxi server: the tables it ships (cities with their provinces and car type
 * tariffs, a handful of streets and places with coordinates, drivers, cancel reasons, config rows,
 * coupon codes) and the geometry it computes with (haversine distance, bearing, nearest place).
 */
package org.syvotor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToDoubleFunction;

public class Catalog {

    /** Average city speed used for every duration and arrival estimate, in metres per second. */
    static final double SPEED = 30 / 3.6;
    /** Marks an unknown coordinate, as the app does. */
    static final double UNKNOWN = 999;

    static final class CarType {
        final int appId;
        final String titleLT, titleEN, titleRU;
        final boolean nonTaxi;
        final int seats;
        final double boardingPrice, price, externalPrice, stillPrice, minTripPrice;

        CarType(int appId, String lt, String en, String ru, boolean nonTaxi, int seats,
                double boardingPrice, double price, double externalPrice, double stillPrice, double minTripPrice) {
            this.appId = appId;
            this.titleLT = lt;
            this.titleEN = en;
            this.titleRU = ru;
            this.nonTaxi = nonTaxi;
            this.seats = seats;
            this.boardingPrice = boardingPrice;
            this.price = price;
            this.externalPrice = externalPrice;
            this.stillPrice = stillPrice;
            this.minTripPrice = minTripPrice;
        }

        /** Boarding + per-km price + per-hour still price, never below the minimum trip price. */
        double fare(double distanceMeters, double stillSeconds) {
            double fare = boardingPrice + price * distanceMeters / 1000 + stillPrice * stillSeconds / 3600;
            return round2(Math.max(minTripPrice, fare));
        }

        JsonObject pricesJson() {
            JsonObject p = new JsonObject();
            p.addProperty("boardingPrice", boardingPrice);
            p.addProperty("price", price);
            p.addProperty("externalPrice", externalPrice);
            p.addProperty("stillPrice", stillPrice);
            p.addProperty("welcomingPrice", 0.0);
            p.addProperty("minTripPrice", minTripPrice);
            p.addProperty("discount", 0);
            p.addProperty("multiplier", 1.0);
            return p;
        }

        /** Static-data shape: appId, titles, prices, nonTaxi, active. */
        JsonObject staticJson() {
            JsonObject o = new JsonObject();
            o.addProperty("appId", appId);
            o.addProperty("titleLT", titleLT);
            o.addProperty("titleEN", titleEN);
            o.addProperty("titleRU", titleRU);
            o.add("prices", pricesJson());
            o.addProperty("nonTaxi", nonTaxi);
            o.addProperty("active", true);
            return o;
        }

        /** Gson CarTypeHolder shape (history), which also carries appId/nonTaxi for hand parsers. */
        JsonObject holderJson(int cityId) {
            JsonObject o = pricesJson();
            o.addProperty("id", appId);
            o.addProperty("appId", appId);
            o.addProperty("cityId", cityId);
            o.addProperty("titleLT", titleLT);
            o.addProperty("titleEN", titleEN);
            o.addProperty("titleRU", titleRU);
            o.addProperty("isNonTaxi", nonTaxi);
            o.addProperty("nonTaxi", nonTaxi);
            o.addProperty("isActive", true);
            return o;
        }
    }

    static final class City {
        final int id;
        final String title, phone;
        final double lat, lng;
        final boolean active;
        final List<String> provinces;
        final List<CarType> carTypes;

        City(int id, String title, String phone, double lat, double lng, boolean active, List<String> provinces, List<CarType> carTypes) {
            this.id = id;
            this.title = title;
            this.phone = phone;
            this.lat = lat;
            this.lng = lng;
            this.active = active;
            this.provinces = provinces;
            this.carTypes = carTypes;
        }

        CarType carType(int appId) {
            return carTypes.stream().filter(c -> c.appId == appId).findFirst().orElse(null);
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", title);
            o.addProperty("phone", phone);
            o.addProperty("lat", lat);
            o.addProperty("lng", lng);
            o.addProperty("active", active);
            return o;
        }
    }

    /** A known place: a street (its middle), a house address (CUSTOM) or an establishment. */
    static final class Place {
        final String id, type, alias, city, street, house;
        final double lat, lng;

        Place(String id, String type, String alias, String city, String street, String house, double lat, double lng) {
            this.id = id;
            this.type = type;
            this.alias = alias;
            this.city = city;
            this.street = street;
            this.house = house;
            this.lat = lat;
            this.lng = lng;
        }

        String formatted() {
            return street + (house.isEmpty() ? "" : " " + house) + ", " + city;
        }

        /** PlaceHolder shape. */
        JsonObject json() {
            JsonObject address = new JsonObject();
            address.addProperty("city", city);
            address.addProperty("street", street);
            address.addProperty("house", house);
            address.addProperty("streetLong", street);
            JsonObject location = new JsonObject();
            location.addProperty("lat", lat);
            location.addProperty("lng", lng);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("alias", alias);
            o.add("address", address);
            o.addProperty("formattedAddress", formatted());
            o.addProperty("description", formatted());
            o.add("location", location);
            o.addProperty("type", type);
            return o;
        }
    }

    /** A driver of the fleet; position and order change while the stand-in runs. */
    public static final class Driver {
        final int id, cityId, carType, year, seats;
        final String name, phone, permitNumber, carNumber, carModel, carColor;
        final double rating;
        double lat, lng;
        boolean online = true;
        String orderId;

        Driver(int id, int cityId, int carType, String name, String carModel, String carColor, String carNumber,
               int year, int seats, double rating, double lat, double lng) {
            this.id = id;
            this.cityId = cityId;
            this.carType = carType;
            this.name = name;
            this.phone = "+3706000" + id;
            this.permitNumber = "LT-" + id;
            this.carModel = carModel;
            this.carColor = carColor;
            this.carNumber = carNumber;
            this.year = year;
            this.seats = seats;
            this.rating = rating;
            this.lat = lat;
            this.lng = lng;
        }

        public String getName() {
            return name;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }
    }

    static final class CancelReason {
        final int id;
        final String type, titleLT, titleEN, titleRU;

        CancelReason(int id, String type, String lt, String en, String ru) {
            this.id = id;
            this.type = type;
            this.titleLT = lt;
            this.titleEN = en;
            this.titleRU = ru;
        }

        String title(String language) {
            return "lt".equals(language) ? titleLT : "ru".equals(language) ? titleRU : titleEN;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("type", type);
            o.addProperty("titleLT", titleLT);
            o.addProperty("titleEN", titleEN);
            o.addProperty("titleRU", titleRU);
            return o;
        }
    }

    /** A coupon code the stand-in knows: money off per trip, how many trips, for how many days. */
    static final class CouponCode {
        final String code;
        final double priceLimit;
        final int count, days;

        CouponCode(String code, double priceLimit, int count, int days) {
            this.code = code;
            this.priceLimit = priceLimit;
            this.count = count;
            this.days = days;
        }
    }

    final List<City> cities = new ArrayList<>();
    final List<Place> places = new ArrayList<>();
    final List<Driver> drivers = new ArrayList<>();
    final List<CancelReason> cancelReasons = new ArrayList<>();
    final Map<String, String> config = new LinkedHashMap<>();
    final List<CouponCode> couponCodes = new ArrayList<>();

    Catalog() {
        cities.add(new City(1, "Vilnius", "+37052000001", 54.6872, 25.2797, true,
                List.of("Vilnius", "Vilniaus rajonas"), tariffs(1.0)));
        cities.add(new City(2, "Kaunas", "+37037000002", 54.8985, 23.9036, true,
                List.of("Kaunas", "Kauno rajonas"), tariffs(0.9)));
        cities.add(new City(3, "Klaipeda", "+37046000003", 55.7033, 21.1443, false,
                List.of("Klaipeda"), tariffs(0.9)));

        places.add(new Place("v-gedimino", "STREET", null, "Vilnius", "Gedimino pr.", "", 54.6870, 25.2760));
        places.add(new Place("v-gedimino-9", "CUSTOM", null, "Vilnius", "Gedimino pr.", "9", 54.6869, 25.2800));
        places.add(new Place("v-gedimino-20", "CUSTOM", null, "Vilnius", "Gedimino pr.", "20", 54.6878, 25.2720));
        places.add(new Place("v-konstitucijos", "STREET", null, "Vilnius", "Konstitucijos pr.", "", 54.6960, 25.2750));
        places.add(new Place("v-konstitucijos-7", "CUSTOM", null, "Vilnius", "Konstitucijos pr.", "7", 54.6965, 25.2790));
        places.add(new Place("v-pilies", "STREET", null, "Vilnius", "Pilies g.", "", 54.6835, 25.2895));
        places.add(new Place("v-pilies-4", "CUSTOM", null, "Vilnius", "Pilies g.", "4", 54.6848, 25.2890));
        places.add(new Place("v-savanoriu", "STREET", null, "Vilnius", "Savanorių pr.", "", 54.6780, 25.2500));
        places.add(new Place("v-airport", "ESTABLISHMENT", "Vilnius Airport", "Vilnius", "Rodūnios kelias", "10A", 54.6341, 25.2858));
        places.add(new Place("v-station", "ESTABLISHMENT", "Railway Station", "Vilnius", "Geležinkelio g.", "16", 54.6707, 25.2840));
        places.add(new Place("k-laisves", "STREET", null, "Kaunas", "Laisvės al.", "", 54.8970, 23.9110));
        places.add(new Place("k-laisves-60", "CUSTOM", null, "Kaunas", "Laisvės al.", "60", 54.8966, 23.9150));
        places.add(new Place("k-savanoriu", "STREET", null, "Kaunas", "Savanorių pr.", "", 54.9030, 23.9400));
        places.add(new Place("k-castle", "ESTABLISHMENT", "Kaunas Castle", "Kaunas", "Pilies g.", "17", 54.8990, 23.8850));

        drivers.add(new Driver(101, 1, 4, "Jonas", "Toyota Prius", "White", "ABC101", 2019, 4, 9.2, 54.6890, 25.2830));
        drivers.add(new Driver(102, 1, 8, "Petras", "Skoda Octavia", "Silver", "ABC102", 2018, 4, 8.6, 54.6950, 25.2700));
        drivers.add(new Driver(103, 1, 1, "Ona", "Volkswagen Golf", "Blue", "ABC103", 2016, 4, 9.6, 54.6800, 25.2650));
        drivers.add(new Driver(104, 1, 16, "Marius", "Mercedes E", "Black", "ABC104", 2021, 4, 9.8, 54.6860, 25.2900));
        drivers.add(new Driver(105, 1, 2, "Rasa", "Volkswagen Touran", "Grey", "ABC105", 2017, 7, 8.9, 54.6720, 25.2830));
        drivers.add(new Driver(106, 1, 4, "Tomas", "Toyota Corolla", "Red", "ABC106", 2020, 4, 7.8, 54.7000, 25.2900));
        drivers.add(new Driver(201, 2, 4, "Darius", "Toyota Auris", "White", "KAU201", 2018, 4, 9.0, 54.8970, 23.9100));
        drivers.add(new Driver(202, 2, 8, "Laura", "Kia Ceed", "Green", "KAU202", 2019, 4, 9.4, 54.9020, 23.9300));

        cancelReasons.add(new CancelReason(1, "ChangedMind", "Persigalvojau", "Changed my mind", "Передумал"));
        cancelReasons.add(new CancelReason(2, "LongWait", "Per ilgai laukiu", "Waiting too long", "Слишком долго жду"));
        cancelReasons.add(new CancelReason(3, "NoDriver", "Vairuotojas neatvyko", "The driver did not come", "Водитель не приехал"));
        cancelReasons.add(new CancelReason(4, "NoFreeTaxi", "Nėra laisvų taksi", "No free taxi", "Нет свободных такси"));
        cancelReasons.add(new CancelReason(5, "ClientNoShow", "Klientas neatėjo", "The client did not come", "Клиент не пришёл"));

        config.put("allow_prior_order", "1");
        config.put("max_prior_order_days", "7");
        config.put("order_prior_take_time", "30");
        config.put("order_auto_cancel_time", "10");
        config.put("driver_search_max_trip_duration", "15");

        couponCodes.add(new CouponCode("WELCOME10", 10, 1, 30));
        couponCodes.add(new CouponCode("RIDE5", 5, 3, 60));
    }

    private static List<CarType> tariffs(double f) {
        return List.of(
                new CarType(1, "Ekonominis", "Economy", "Эконом", false, 4, r(1.0 * f), r(0.6 * f), r(0.8 * f), r(9.0 * f), r(2.5 * f)),
                new CarType(2, "Mikroautobusas", "Minivan", "Минивэн", false, 7, r(1.5 * f), r(0.9 * f), r(1.1 * f), r(12.0 * f), r(4.0 * f)),
                new CarType(4, "Standartinis", "Standard", "Стандарт", false, 4, r(1.2 * f), r(0.7 * f), r(0.9 * f), r(10.8 * f), r(3.0 * f)),
                new CarType(8, "Pavežėjimas", "Ride", "Поездка", true, 4, r(0.8 * f), r(0.5 * f), r(0.7 * f), r(7.2 * f), r(2.0 * f)),
                new CarType(16, "Verslo", "Business", "Бизнес", false, 4, r(2.5 * f), r(1.2 * f), r(1.5 * f), r(18.0 * f), r(6.0 * f)));
    }

    private static double r(double v) {
        return round2(v);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ------------------------------ lookups ------------------------------

    City city(int id) {
        return cities.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    City defaultCity() {
        return cities.stream().filter(c -> c.active).findFirst().orElse(null);
    }

    /** The city whose province list holds this title (accents and case ignored). */
    City cityByProvince(String title) {
        String t = fold(title);
        return cities.stream().filter(c -> c.provinces.stream().anyMatch(p -> fold(p).equals(t))
                || fold(c.title).equals(t)).findFirst().orElse(null);
    }

    /** Province id: city id * 10 + the province's index; 0 when the city has no such province. */
    int provinceId(City city, String title) {
        String t = fold(title);
        for (int i = 0; i < city.provinces.size(); i++) {
            if (fold(city.provinces.get(i)).equals(t)) {
                return city.id * 10 + i + 1;
            }
        }
        return city.id * 10;
    }

    /** The nearest city within 50 km, or null. */
    City nearestCity(double lat, double lng) {
        return nearest(cities, c -> distance(lat, lng, c.lat, c.lng), 50_000);
    }

    Place place(String id) {
        return places.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    /** The known place nearest to a point, within 300 m, or null. */
    Place nearestPlace(double lat, double lng) {
        return nearest(places, p -> distance(lat, lng, p.lat, p.lng), 300);
    }

    /** The first of the items nearest by metres, when it is within that many metres; else null. */
    private static <T> T nearest(List<T> items, ToDoubleFunction<T> metres, double within) {
        return items.stream().min(Comparator.comparingDouble(metres))
                .filter(t -> metres.applyAsDouble(t) <= within).orElse(null);
    }

    /**
     * Geocodes a street address: the house when it is known, else the street's middle. An empty
     * city matches any city. Null when the street is unknown.
     */
    Place find(String city, String street, String house) {
        if (street == null || street.isEmpty()) {
            return null;
        }
        City byProvince = cityByProvince(city);
        String cityName = fold(byProvince != null ? byProvince.title : city);
        Place streetOnly = null;
        for (Place p : places) {
            if ((cityName.isEmpty() || fold(p.city).equals(cityName)) && fold(p.street).equals(fold(street))) {
                if (house != null && !house.isEmpty() && fold(p.house).equals(fold(house))) {
                    return p;
                }
                if (streetOnly == null || (!streetOnly.house.isEmpty() && p.house.isEmpty())) {
                    streetOnly = p;
                }
            }
        }
        return streetOnly;
    }

    /**
     * Places whose alias, street and house hold every word of the input, of the given types,
     * those in the preferred city first; at most 10.
     */
    List<Place> autocomplete(String input, String preferCity, List<String> types) {
        String[] words = fold(input).split("[\\s,]+");
        List<Place> first = new ArrayList<>();
        List<Place> rest = new ArrayList<>();
        for (Place p : places) {
            if (!types.isEmpty() && !types.contains(p.type.toLowerCase(Locale.ROOT))) {
                continue;
            }
            String text = fold((p.alias == null ? "" : p.alias) + " " + p.street + " " + p.house);
            boolean all = true;
            for (String w : words) {
                all &= w.isEmpty() || text.contains(w);
            }
            if (all) {
                (preferCity != null && fold(p.city).equals(fold(preferCity)) ? first : rest).add(p);
            }
        }
        first.addAll(rest);
        return first.size() > 10 ? first.subList(0, 10) : first;
    }

    JsonArray cancelReasonsJson() {
        JsonArray a = new JsonArray();
        cancelReasons.forEach(c -> a.add(c.json()));
        return a;
    }

    CancelReason cancelReason(int id) {
        return cancelReasons.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    CancelReason cancelReason(String type) {
        return cancelReasons.stream().filter(c -> c.type.equals(type)).findFirst().orElse(null);
    }

    Driver driver(int id) {
        return drivers.stream().filter(d -> d.id == id).findFirst().orElse(null);
    }

    int configInt(String name, int fallback) {
        try {
            return Integer.parseInt(config.get(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ------------------------------ geometry ------------------------------

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial bearing from the first point to the second, in whole degrees 0-359. */
    static int bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    static boolean known(double lat, double lng) {
        return lat != UNKNOWN && lng != UNKNOWN && !Double.isNaN(lat) && !Double.isNaN(lng);
    }

    /** Lower case without accents, so "Savanoriu" finds "Savanorių". */
    static String fold(String s) {
        if (s == null) {
            return "";
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
