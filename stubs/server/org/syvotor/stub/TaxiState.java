/*
 * Stand-in for the taxi server: its in-memory state and rules. Users with SMS passwords, OAuth
 * tokens, orders moving through their statuses (dispatch to the nearest free driver, arrival,
 * boarding, release with fare and payment split), coupons, cards, and the JSON shapes the app
 * reads for them. Every answer is computed from this state and what the app sent.
 */
package org.syvotor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;

public class TaxiState {

    // ConstantsProtocol.ORDER_STATUS bits
    public static final long NEW = 1, CANCELED = 2, IN_PROGRESS = 4, BOARDED = 128, RELEASED = 256,
            ENCOURAGE_3 = 2048, CANCELED_BY_DRIVER = 4096, DONE = 1L << 25;
    // EnumConstants.ATTRIBUTE bits
    public static final int CLIENT_COMPANY = 1, PRIOR_ORDER = 2, CARD = 4, CREDITS = 8;

    /** Answer status for an order action that is not possible (ErrorCodes.ORDER_NO_ACTION). */
    static final int NO_ACTION = 12;

    final Catalog catalog = new Catalog();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new LinkedHashMap<>();
    private final Map<String, Token> refreshTokens = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextOrderId = 1001, nextCardId = 1, nextCouponId = 1;

    /** Lifetime of new access tokens. */
    static final long TOKEN_LIFETIME_SECONDS = 3600;

    long stepMillis = 0;
    int registerDelaySeconds = 60;
    int minVersion = 1;
    long lastChangedDataTime = now();

    static long now() {
        return System.currentTimeMillis();
    }

    // ------------------------------ users and tokens ------------------------------

    public static final class User {
        final int id;
        final String phone;
        final long registrationTime;
        String smsPassword;
        long passwordTime;
        long lastLoginTime;
        double credits;
        int ordersCount;
        JsonObject card;
        final List<Coupon> coupons = new ArrayList<>();

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
            this.registrationTime = now();
        }

        public void setCredits(double credits) {
            this.credits = credits;
        }

        /** The stored PaymentCardHolder JSON, or null. */
        public JsonObject getCard() {
            return card == null ? null : card.deepCopy();
        }

        public List<Coupon> getCoupons() {
            return new ArrayList<>(coupons);
        }

        /** UserInfoHolder shape. */
        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", "");
            o.addProperty("surname", "");
            o.addProperty("email", "");
            o.addProperty("registrationTime", registrationTime);
            o.addProperty("lastLoginTime", lastLoginTime);
            o.addProperty("ordersCount", ordersCount);
            o.addProperty("credits", credits);
            o.add("card", card == null ? null : card.deepCopy());
            return o;
        }

        Coupon activeCoupon() {
            return coupons.stream().filter(Coupon::isActive).findFirst().orElse(null);
        }
    }

    public static final class Coupon {
        final int id;
        final String code;
        final double priceLimit;
        final long expireAt;
        final int availableCount;
        int usedCount;

        Coupon(int id, String code, double priceLimit, long expireAt, int availableCount) {
            this.id = id;
            this.code = code;
            this.priceLimit = priceLimit;
            this.expireAt = expireAt;
            this.availableCount = availableCount;
        }

        public String getCode() {
            return code;
        }

        public boolean isActive() {
            return usedCount < availableCount && expireAt > now();
        }

        /** CouponHolder shape; expireAt in epoch ms. */
        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("code", code);
            o.addProperty("priceLimit", priceLimit);
            o.addProperty("expireAt", expireAt);
            o.addProperty("active", isActive());
            o.addProperty("availableCount", availableCount);
            o.addProperty("usedCount", usedCount);
            return o;
        }
    }

    static final class Token {
        final String phone, access, refresh;
        long expiresAt;

        Token(String phone, String access, String refresh, long expiresAt) {
            this.phone = phone;
            this.access = access;
            this.refresh = refresh;
            this.expiresAt = expiresAt;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("access_token", access);
            o.addProperty("token_type", "bearer");
            o.addProperty("refresh_token", refresh);
            o.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
            return o;
        }
    }

    User user(String phone) {
        return users.get(phone);
    }

    /**
     * Makes a new 6-digit SMS password unless the last one is younger than the register delay;
     * returns the seconds until the next attempt is allowed (0 when a password was made).
     */
    int register(String phone) {
        User u = users.computeIfAbsent(phone, p -> new User(nextUserId++, p));
        long wait = u.passwordTime + registerDelaySeconds * 1000L - now();
        if (u.smsPassword != null && wait > 0) {
            return (int) ((wait + 999) / 1000);
        }
        u.smsPassword = String.format("%06d", random.nextInt(1_000_000));
        u.passwordTime = now();
        System.out.println("[stub server] SMS password for " + phone + ": " + u.smsPassword);
        return 0;
    }

    Token passwordGrant(String phone, String password) {
        User u = users.get(phone);
        if (u == null || u.smsPassword == null || !u.smsPassword.equals(password)) {
            return null;
        }
        u.lastLoginTime = now();
        return issue(phone);
    }

    Token refreshGrant(String refresh) {
        Token old = refresh == null ? null : refreshTokens.remove(refresh);
        if (old == null || users.get(old.phone) == null) {
            return null;
        }
        accessTokens.remove(old.access);
        return issue(old.phone);
    }

    private Token issue(String phone) {
        Token t = new Token(phone, hex(), hex(), now() + TOKEN_LIFETIME_SECONDS * 1000);
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return t;
    }

    private String hex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** The user of a live access token, or null when the token is unknown or expired. */
    User userByToken(String access) {
        Token t = access == null ? null : accessTokens.get(access);
        return t == null || t.expiresAt <= now() ? null : users.get(t.phone);
    }

    void logout(String access) {
        Token t = access == null ? null : accessTokens.remove(access);
        if (t != null) {
            refreshTokens.remove(t.refresh);
        }
    }

    void expireTokens() {
        accessTokens.values().forEach(t -> t.expiresAt = 0);
    }

    /** Forgets the phone: the user, its tokens and its orders (freeing their drivers). */
    void unregister(User u) {
        users.remove(u.phone);
        orders.values().stream().filter(o -> o.phone.equals(u.phone)).forEach(o -> freeDriver(o, now()));
        orders.values().removeIf(o -> o.phone.equals(u.phone));
        accessTokens.values().removeIf(t -> t.phone.equals(u.phone));
        refreshTokens.values().removeIf(t -> t.phone.equals(u.phone));
    }

    // ------------------------------ static data ------------------------------

    void setConfig(String name, String value) {
        catalog.config.put(name, value);
        lastChangedDataTime = Math.max(now(), lastChangedDataTime + 1);
    }

    /** Static data; the tables go along only when the app's copy is older than the stand-in's. */
    JsonObject staticData(long appDataTime, User u) {
        JsonObject o = new JsonObject();
        boolean needData = appDataTime < lastChangedDataTime;
        o.addProperty("needData", needData);
        if (u != null) {
            o.add("userInfo", u.json());
        }
        if (needData) {
            JsonArray cities = new JsonArray();
            for (Catalog.City c : catalog.cities) {
                JsonObject city = c.json();
                JsonArray types = new JsonArray();
                c.carTypes.forEach(t -> types.add(t.staticJson()));
                city.add("carTypes", types);
                cities.add(city);
            }
            o.add("city", cities);
            o.add("cancelReason", catalog.cancelReasonsJson());
            o.addProperty("lastChangedDataTime", lastChangedDataTime);
            JsonArray config = new JsonArray();
            catalog.config.forEach((name, value) -> {
                JsonObject row = new JsonObject();
                row.addProperty("name", name);
                row.addProperty("value", value);
                config.add(row);
            });
            o.add("config", config);
        }
        return o;
    }

    // ------------------------------ orders ------------------------------

    /** An address as the app posts it (OrderCreateRequest) and as it gets it back (Address). */
    static final class Addr {
        double lat = Catalog.UNKNOWN, lng = Catalog.UNKNOWN;
        int cityId;
        String province = "", street = "", house = "", apartment = "", comment = "";

        static Addr parse(JsonElement e) {
            if (e == null || !e.isJsonObject()) {
                return null;
            }
            JsonObject o = e.getAsJsonObject();
            Addr a = new Addr();
            a.lat = num(o, "lat", Catalog.UNKNOWN);
            a.lng = num(o, "lng", Catalog.UNKNOWN);
            a.cityId = (int) num(o, "cityId", 0);
            a.province = str(o, "province");
            a.street = str(o, "street");
            a.house = str(o, "house");
            a.apartment = str(o, "apartment");
            a.comment = str(o, "comment");
            return a;
        }

        String key() {
            return Catalog.fold(province + "|" + street + "|" + house);
        }

        /** AddressFromMapHolder shape, with the city object the app looks up by id. */
        JsonObject json(Catalog catalog) {
            JsonObject o = new JsonObject();
            o.addProperty("province", province);
            o.addProperty("street", street);
            o.addProperty("house", house);
            o.addProperty("apartment", apartment);
            o.addProperty("lat", lat);
            o.addProperty("lng", lng);
            o.addProperty("comment", comment);
            o.addProperty("isEstablishment", false);
            Catalog.City c = catalog.city(cityId);
            if (c != null) {
                o.add("city", c.json());
            } else {
                JsonObject city = new JsonObject();
                city.addProperty("id", cityId);
                city.addProperty("title", province);
                o.add("city", city);
            }
            return o;
        }
    }

    public static final class Order {
        final String id, phone;
        final int cityId;
        final Addr from, to;
        final String comments;
        final long arrivalTime, createdAt;
        final int attributes, carTypes, passengers, wantedDriver;
        long status = NEW;
        long lastStepAt;
        int driverId, carType;
        double startLat, startLng;
        long assignedAt, targetArriveTime, arrivedAt, boardedAt, releasedAt, cancelTime;
        int cancelReasonId = -1;
        double distance, stillTime, price;
        double cash, company, credits, coupon, card;
        boolean payConfirmed;
        int rating;
        String ratingComments = "";

        Order(String id, String phone, int cityId, Addr from, Addr to, String comments, long arrivalTime,
              int attributes, int carTypes, int passengers, int wantedDriver) {
            this.id = id;
            this.phone = phone;
            this.cityId = cityId;
            this.from = from;
            this.to = to;
            this.comments = comments;
            this.arrivalTime = arrivalTime;
            this.attributes = attributes;
            this.carTypes = carTypes;
            this.passengers = passengers;
            this.wantedDriver = wantedDriver;
            this.createdAt = now();
            this.lastStepAt = createdAt;
        }

        public String getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        /** The ConstantsProtocol.ORDER_STATUS bit mask. */
        public long getStatus() {
            return status;
        }

        public int getCarTypes() {
            return carTypes;
        }

        public int getAttributes() {
            return attributes;
        }

        public long getArrivalTime() {
            return arrivalTime;
        }

        public String getComments() {
            return comments;
        }

        /** The assigned driver's id, 0 when none. */
        public int getDriverId() {
            return driverId;
        }

        public int getCancelReasonId() {
            return cancelReasonId;
        }

        /** 0 = unrated, else 1-10. */
        public int getRating() {
            return rating;
        }

        public String getRatingComments() {
            return ratingComments;
        }

        public boolean isPayConfirmed() {
            return payConfirmed;
        }

        public double getPrice() {
            return price;
        }

        /** Metres. */
        public double getDistance() {
            return distance;
        }

        /** The payment split {"cash","company","credits","coupon","card"}. */
        public JsonObject getPay() {
            JsonObject p = new JsonObject();
            p.addProperty("cash", cash);
            p.addProperty("company", company);
            p.addProperty("credits", credits);
            p.addProperty("coupon", coupon);
            p.addProperty("card", card);
            return p;
        }

        boolean is(long bits) {
            return (status & bits) == bits;
        }

        boolean isPrior() {
            return (attributes & PRIOR_ORDER) != 0;
        }

        /** A finished order: canceled or released. */
        boolean isClosed() {
            return is(CANCELED) || is(RELEASED);
        }
    }

    Order order(String id) {
        return id == null ? null : orders.get(id);
    }

    List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        orders.values().stream().filter(o -> o.phone.equals(u.phone)).forEach(o -> list.add(0, o));
        return list;
    }

    /** Where the driver picks the client up: the pick-up address, else the city centre. */
    double[] pickup(Order o) {
        if (Catalog.known(o.from.lat, o.from.lng)) {
            return new double[]{o.from.lat, o.from.lng};
        }
        Catalog.City c = catalog.city(o.cityId);
        return new double[]{c.lat, c.lng};
    }

    double[] destination(Order o) {
        return o.to != null && Catalog.known(o.to.lat, o.to.lng) ? new double[]{o.to.lat, o.to.lng} : pickup(o);
    }

    double routeDistance(Order o) {
        double[] a = pickup(o), b = destination(o);
        return Math.round(Catalog.distance(a[0], a[1], b[0], b[1]));
    }

    /** Fills unknown coordinates from the address table and finds the city of an address. */
    private void resolve(Addr a) {
        if (!Catalog.known(a.lat, a.lng)) {
            Catalog.Place p = catalog.find(a.province, a.street, a.house);
            if (p != null) {
                a.lat = p.lat;
                a.lng = p.lng;
            }
        }
        if (catalog.city(a.cityId) == null) {
            Catalog.City c = Catalog.known(a.lat, a.lng) ? catalog.nearestCity(a.lat, a.lng) : null;
            c = c != null ? c : catalog.cityByProvince(a.province);
            c = c != null ? c : catalog.defaultCity();
            a.cityId = c.id;
        }
    }

    /** Creates an order from the OrderCreateRequest body; null when it has no pick-up or car type. */
    Order createOrder(User u, JsonObject body) {
        Addr from = Addr.parse(body.get("addressFrom"));
        Addr to = Addr.parse(body.get("addressTo"));
        int carTypes = (int) num(body, "carTypesIds", 0);
        if (from == null || carTypes <= 0) {
            return null;
        }
        resolve(from);
        if (to != null) {
            resolve(to);
        }
        long arrivalTime = (long) num(body, "arrivalTime", -1);
        int attributes = (int) num(body, "attributesIds", 0);
        attributes = arrivalTime > now() ? attributes | PRIOR_ORDER : attributes & ~PRIOR_ORDER;
        int passengers = Math.max(1, (int) num(body, "passengersCount", 1));
        Order o = new Order(String.valueOf(nextOrderId++), u.phone, from.cityId, from, to, str(body, "comments"),
                arrivalTime, attributes, carTypes, passengers, (int) num(body, "driverId", 0));
        o.distance = routeDistance(o);
        orders.put(o.id, o);
        return o;
    }

    /** A new order like a finished one, for now (or its time, when that is still ahead). */
    Order repeat(Order old) {
        long arrivalTime = old.arrivalTime > now() ? old.arrivalTime : -1;
        int attributes = arrivalTime > 0 ? old.attributes : old.attributes & ~PRIOR_ORDER;
        Order o = new Order(String.valueOf(nextOrderId++), old.phone, old.cityId, old.from, old.to, old.comments,
                arrivalTime, attributes, old.carTypes, old.passengers, old.wantedDriver);
        o.distance = routeDistance(o);
        orders.put(o.id, o);
        return o;
    }

    /** The nearest free driver that fits the order, or null. */
    Catalog.Driver pickDriver(Order o) {
        double[] p = pickup(o);
        Catalog.Driver best = null;
        for (Catalog.Driver d : catalog.drivers) {
            if (d.online && d.orderId == null && d.cityId == o.cityId && (o.carTypes & d.carType) != 0
                    && d.seats >= o.passengers && (o.wantedDriver <= 0 || o.wantedDriver == d.id)
                    && (best == null || Catalog.distance(p[0], p[1], d.lat, d.lng) < Catalog.distance(p[0], p[1], best.lat, best.lng))) {
                best = d;
            }
        }
        return best;
    }

    /** Seconds a driver needs to reach a point at city speed (at least one minute). */
    static long etaSeconds(double lat1, double lng1, double lat2, double lng2) {
        return Math.max(60, Math.round(Catalog.distance(lat1, lng1, lat2, lng2) / Catalog.SPEED));
    }

    boolean assign(Order o, long at) {
        Catalog.Driver d = pickDriver(o);
        if (d == null) {
            return false;
        }
        double[] p = pickup(o);
        o.driverId = d.id;
        o.carType = d.carType;
        o.startLat = d.lat;
        o.startLng = d.lng;
        o.assignedAt = at;
        o.targetArriveTime = at + etaSeconds(d.lat, d.lng, p[0], p[1]) * 1000;
        o.price = catalog.city(o.cityId).carType(d.carType).fare(o.distance, 0);
        o.status = IN_PROGRESS;
        o.lastStepAt = at;
        d.orderId = o.id;
        return true;
    }

    void arrive(Order o, long at) {
        o.arrivedAt = at;
        o.status = IN_PROGRESS | ENCOURAGE_3;
        o.lastStepAt = at;
    }

    void board(Order o, long at) {
        if (o.arrivedAt == 0) {
            o.arrivedAt = at;
        }
        o.boardedAt = at;
        o.status = BOARDED;
        o.lastStepAt = at;
    }

    /** Ends the trip: final fare, then coupon, credits or company, and the rest by card or cash. */
    void release(Order o, long at) {
        Catalog.CarType type = catalog.city(o.cityId).carType(o.carType);
        o.releasedAt = at;
        o.distance = routeDistance(o);
        o.stillTime = type.nonTaxi ? (at - o.boardedAt) / 1000 : Math.max(0, (o.boardedAt - o.arrivedAt) / 1000);
        o.price = type.fare(o.distance, type.nonTaxi ? 0 : o.stillTime);
        double left = o.price;
        User u = users.get(o.phone);
        if ((o.attributes & CLIENT_COMPANY) != 0) {
            o.company = left;
            left = 0;
        } else if (u != null) {
            Coupon c = u.activeCoupon();
            if (c != null) {
                o.coupon = Catalog.round2(Math.min(c.priceLimit, left));
                left = Catalog.round2(left - o.coupon);
                c.usedCount++;
            }
            if ((o.attributes & CREDITS) != 0) {
                o.credits = Catalog.round2(Math.min(u.credits, left));
                u.credits = Catalog.round2(u.credits - o.credits);
                left = Catalog.round2(left - o.credits);
            }
        }
        o.cash = left;
        // A card trip waits for the pay confirmation, which charges the rest to the card.
        o.payConfirmed = !((o.attributes & CARD) != 0 && u != null && u.card != null && left > 0);
        o.status = o.payConfirmed ? RELEASED | DONE : RELEASED;
        o.lastStepAt = at;
        if (u != null) {
            u.ordersCount++;
        }
        freeDriver(o, at);
    }

    void payConfirm(Order o) {
        if (!o.payConfirmed) {
            o.card = o.cash;
            o.cash = 0;
            o.payConfirmed = true;
        }
        o.status |= DONE;
    }

    void cancel(Order o, Catalog.CancelReason reason, boolean byDriver, long at) {
        o.status = byDriver ? CANCELED | CANCELED_BY_DRIVER : CANCELED;
        o.cancelReasonId = reason == null ? -1 : reason.id;
        o.cancelTime = at;
        o.lastStepAt = at;
        freeDriver(o, at);
    }

    private void freeDriver(Order o, long at) {
        Catalog.Driver d = catalog.driver(o.driverId);
        if (d != null && o.id.equals(d.orderId)) {
            double[] p = o.is(RELEASED) ? destination(o) : position(d, at);
            d.lat = p[0];
            d.lng = p[1];
            d.orderId = null;
        }
    }

    /** Where the driver is now: heading to the pick-up, waiting there, or driving the client. */
    double[] position(Catalog.Driver d, long now) {
        Order o = d.orderId == null ? null : orders.get(d.orderId);
        if (o == null) {
            return new double[]{d.lat, d.lng};
        }
        double[] p = pickup(o);
        if (o.boardedAt > 0) {
            double[] t = destination(o);
            long duration = Math.max(1, Math.round(o.distance / Catalog.SPEED)) * 1000;
            return between(p, t, (now - o.boardedAt) / (double) duration);
        }
        if (o.arrivedAt > 0) {
            return p;
        }
        return between(new double[]{o.startLat, o.startLng}, p,
                (now - o.assignedAt) / (double) Math.max(1, o.targetArriveTime - o.assignedAt));
    }

    private static double[] between(double[] a, double[] b, double f) {
        f = Math.max(0, Math.min(1, f));
        return new double[]{a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f};
    }

    /** Minutes until the driver arrives; negative = minutes late; 0 once there. */
    static int timeToArrive(Order o, long now) {
        if (o.arrivedAt > 0 || o.boardedAt > 0) {
            return 0;
        }
        long left = o.targetArriveTime - now;
        return left > 0 ? (int) ((left + 59_999) / 60_000) : (int) -((-left + 59_999) / 60_000);
    }

    // ------------------------------ time ------------------------------

    /** When the search for a driver starts: order_prior_take_time before a prior order's time, else at once. */
    private long dispatchAt(Order o) {
        return o.isPrior() ? o.arrivalTime - catalog.configInt("order_prior_take_time", 30) * 60_000L : o.createdAt;
    }

    /** Moves every order on to where time has taken it. */
    void tick() {
        long now = now();
        for (Order o : orders.values()) {
            advance(o, now);
        }
    }

    private void advance(Order o, long now) {
        if (o.isClosed()) {
            return;
        }
        if (o.is(NEW)) {
            long dispatchAt = dispatchAt(o);
            if (now < dispatchAt) {
                return;
            }
            long at = Math.max(o.lastStepAt, dispatchAt) + stepMillis;
            if (stepMillis > 0 && now >= at && !assign(o, at)) {
                o.lastStepAt = now;
            }
            long cancelAt = dispatchAt + catalog.configInt("order_auto_cancel_time", 10) * 60_000L;
            if (o.is(NEW) && now >= cancelAt) {
                cancel(o, catalog.cancelReason("NoFreeTaxi"), true, cancelAt);
            }
        }
        while (stepMillis > 0 && !o.isClosed() && now >= o.lastStepAt + stepMillis) {
            long at = o.lastStepAt + stepMillis;
            if (o.is(IN_PROGRESS) && o.arrivedAt == 0) {
                arrive(o, at);
            } else if (o.is(IN_PROGRESS)) {
                board(o, at);
            } else if (o.is(BOARDED)) {
                release(o, at);
            } else {
                break;
            }
        }
    }

    // ------------------------------ JSON of orders and drivers ------------------------------

    /** DriverHolder shape plus the keys the hand parsers read (carType.appId, carTypeId, free, break). */
    JsonObject driverJson(Catalog.Driver d, Order o, long now, double refLat, double refLng) {
        double[] p = position(d, now);
        double[] target = o == null ? p : o.boardedAt > 0 ? destination(o) : pickup(o);
        JsonObject j = new JsonObject();
        j.addProperty("id", d.id);
        j.addProperty("deviceId", "driver-" + d.id);
        j.addProperty("name", d.name);
        j.addProperty("phone", d.phone);
        j.addProperty("permitNumber", d.permitNumber);
        j.addProperty("rating", d.rating);
        j.addProperty("carNumber", d.carNumber);
        j.addProperty("carModel", d.carModel);
        j.addProperty("carColor", d.carColor);
        j.addProperty("year", d.year);
        j.add("carType", carTypeRef(d.carType, catalog.city(d.cityId).carType(d.carType).nonTaxi));
        j.addProperty("carTypeId", d.carType);
        j.addProperty("passengersCount", d.seats);
        j.addProperty("timeToArrive", o == null ? -1 : timeToArrive(o, now));
        j.addProperty("targetArriveTime", o == null ? -1 : o.targetArriveTime);
        j.addProperty("lat", p[0]);
        j.addProperty("lng", p[1]);
        j.addProperty("bearing", Catalog.bearing(p[0], p[1], target[0], target[1]));
        j.addProperty("distance", Math.round(Catalog.distance(refLat, refLng, p[0], p[1])));
        j.addProperty("online", d.online);
        j.addProperty("free", d.orderId == null);
        j.addProperty("isFree", d.orderId == null);
        j.addProperty("break", false);
        return j;
    }

    /** Online drivers within 5 km of a point, nearest first. */
    JsonArray taxiOnMap(double lat, double lng) {
        long now = now();
        ToDoubleFunction<Catalog.Driver> away = d -> {
            double[] p = position(d, now);
            return Catalog.distance(lat, lng, p[0], p[1]);
        };
        List<Catalog.Driver> near = new ArrayList<>();
        for (Catalog.Driver d : catalog.drivers) {
            if (d.online && away.applyAsDouble(d) <= 5000) {
                near.add(d);
            }
        }
        near.sort(Comparator.comparingDouble(away));
        JsonArray a = new JsonArray();
        near.forEach(d -> a.add(driverJson(d, order(d.orderId), now, lat, lng)));
        return a;
    }

    private JsonObject driverOf(Order o, long now) {
        Catalog.Driver d = catalog.driver(o.driverId);
        if (d == null) {
            return new JsonObject();
        }
        double[] p = pickup(o);
        return driverJson(d, o.isClosed() ? null : o, now, p[0], p[1]);
    }

    private JsonObject carTypeOf(Order o) {
        Catalog.City c = catalog.city(o.cityId);
        int appId = o.carType != 0 ? o.carType : Integer.lowestOneBit(o.carTypes);
        Catalog.CarType t = c.carType(appId);
        return t == null ? carTypeRef(appId, false) : t.holderJson(c.id);
    }

    /** A car type by its id only, with the keys the hand parsers read. */
    private static JsonObject carTypeRef(int appId, boolean nonTaxi) {
        JsonObject j = new JsonObject();
        j.addProperty("id", appId);
        j.addProperty("appId", appId);
        j.addProperty("nonTaxi", nonTaxi);
        return j;
    }

    private JsonObject addressJson(Addr a, Order o) {
        if (a != null) {
            return a.json(catalog);
        }
        Addr empty = new Addr();
        empty.cityId = o.cityId;
        return empty.json(catalog);
    }

    /** Fields shared by the resume and history shapes (MainOrderHolder). */
    private JsonObject orderBase(Order o, long now) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.add("addressFrom", addressJson(o.from, o));
        j.add("addressTo", addressJson(o.to, o));
        j.add("driver", driverOf(o, now));
        j.add("carType", carTypeOf(o));
        j.addProperty("distance", o.distance);
        j.addProperty("stillTime", o.stillTime);
        j.addProperty("price", o.price);
        j.add("pay", o.getPay());
        j.addProperty("payConfirmed", o.payConfirmed);
        j.addProperty("isPayConfirmed", o.payConfirmed);
        return j;
    }

    /** The order shape OrderResumeAnswer reads. */
    JsonObject resumeJson(Order o) {
        JsonObject j = orderBase(o, now());
        j.addProperty("passengersCount", o.passengers);
        j.addProperty("arrivalTime", o.arrivalTime);
        j.addProperty("carTypesIds", o.carTypes);
        j.addProperty("attributesIds", o.attributes);
        j.addProperty("comments", o.comments);
        j.addProperty("status", o.status);
        return j;
    }

    /** The order history item shape (OrderHistoryHolder); date in epoch ms. */
    JsonObject historyJson(Order o) {
        JsonObject j = orderBase(o, now());
        j.addProperty("rating", o.rating);
        j.addProperty("comments", o.ratingComments);
        j.addProperty("rebate", o.coupon);
        j.addProperty("date", o.isPrior() ? o.arrivalTime : o.createdAt);
        return j;
    }

    /** One entry of the OrdersStatus answer on the status line. */
    JsonObject statusJson(Order o, String language) {
        long now = now();
        Catalog.CancelReason reason = catalog.cancelReason(o.cancelReasonId);
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("orderStatus", o.status);
        j.addProperty("cancelReasonType", reason == null ? "" : reason.type);
        j.addProperty("cancelReason", reason == null ? "" : reason.title(language));
        j.addProperty("cancelTime", o.cancelTime);
        j.addProperty("price", o.price);
        j.addProperty("distance", o.distance);
        j.addProperty("stillTime", o.stillTime);
        j.addProperty("payConfirmed", o.payConfirmed);
        j.add("pay", o.getPay());
        if (o.driverId > 0) {
            j.add("carType", carTypeOf(o));
            j.add("driver", driverOf(o, now));
        }
        return j;
    }

    /**
     * The current order (searching, driver coming, riding, or released and not yet paid) and the
     * waiting prior order; {} for none.
     */
    JsonObject resume(User u) {
        long now = now();
        JsonObject current = new JsonObject(), prior = new JsonObject();
        for (Order o : ordersOf(u)) {
            boolean waiting = o.is(NEW) && o.isPrior() && now < dispatchAt(o);
            if (waiting && prior.size() == 0) {
                prior = resumeJson(o);
            } else if (!waiting && current.size() == 0 && (!o.isClosed() || (o.is(RELEASED) && !o.payConfirmed))) {
                current = resumeJson(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("order", current);
        data.add("orderPrior", prior);
        return data;
    }

    /** The user's released orders, newest first. */
    JsonArray history(User u) {
        JsonArray a = new JsonArray();
        ordersOf(u).stream().filter(o -> o.is(RELEASED)).forEach(o -> a.add(historyJson(o)));
        return a;
    }

    /** Distinct pick-up (or destination) addresses of the user's orders, newest first, at most 5. */
    JsonArray lastAddresses(User u, boolean from) {
        JsonArray a = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (Order o : ordersOf(u)) {
            Addr addr = from ? o.from : o.to;
            if (addr != null && !addr.street.isEmpty() && seen.add(addr.key()) && a.size() < 5) {
                a.add(addr.json(catalog));
            }
        }
        return a;
    }

    /**
     * Prices per car type of a city for a route: fare from the tariff, coupon discount, and the
     * seconds the nearest free driver of that type needs to the first point (-1 when none is free).
     */
    JsonObject calculatePrice(User u, Catalog.City city, int attributes, int duration, JsonArray points) {
        double distance = 0;
        double[] first = null, last = null;
        for (JsonElement e : points) {
            JsonObject p = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            double lat = num(p, "lat", Catalog.UNKNOWN), lng = num(p, "lng", Catalog.UNKNOWN);
            if (Catalog.known(lat, lng)) {
                if (last != null) {
                    distance += Catalog.distance(last[0], last[1], lat, lng);
                }
                last = new double[]{lat, lng};
                first = first == null ? last : first;
            }
        }
        distance = Math.round(distance);
        if (duration <= 0) {
            duration = (int) Math.round(distance / Catalog.SPEED);
        }
        Coupon coupon = u == null || (attributes & CLIENT_COMPANY) != 0 ? null : u.activeCoupon();
        JsonObject prices = new JsonObject();
        double cheapest = 0;
        for (Catalog.CarType t : city.carTypes) {
            double fare = t.fare(distance, 0);
            cheapest = cheapest == 0 ? fare : Math.min(cheapest, fare);
            long arrival = -1;
            for (Catalog.Driver d : catalog.drivers) {
                if (first != null && d.cityId == city.id && d.carType == t.appId && d.online && d.orderId == null) {
                    long eta = etaSeconds(d.lat, d.lng, first[0], first[1]);
                    arrival = arrival < 0 ? eta : Math.min(arrival, eta);
                }
            }
            JsonObject p = new JsonObject();
            p.addProperty("discount", coupon == null ? 0 : Catalog.round2(Math.min(coupon.priceLimit, fare)));
            p.addProperty("price", fare);
            p.addProperty("stillTime", 0);
            p.addProperty("distance", distance);
            p.addProperty("duration", duration);
            p.addProperty("arrivalTime", arrival);
            p.add("prices", t.pricesJson());
            prices.add(String.valueOf(t.appId), p);
        }
        JsonObject content = new JsonObject();
        content.addProperty("price", cheapest);
        content.addProperty("distance", distance);
        content.addProperty("stillTime", 0);
        content.addProperty("duration", duration);
        content.add("prices", prices);
        return content;
    }

    Coupon addCoupon(User u, String code) {
        Catalog.CouponCode known = catalog.couponCodes.stream()
                .filter(c -> c.code.equalsIgnoreCase(code == null ? "" : code.trim())).findFirst().orElse(null);
        if (known == null || u.coupons.stream().anyMatch(c -> c.code.equals(known.code))) {
            return null;
        }
        Coupon c = new Coupon(nextCouponId++, known.code, known.priceLimit, now() + known.days * 86_400_000L, known.count);
        u.coupons.add(c);
        return c;
    }

    JsonObject saveCard(User u, JsonObject card) {
        JsonObject c = card.deepCopy();
        if (num(c, "id", 0) <= 0) {
            c.addProperty("id", nextCardId++);
        }
        u.card = c;
        return c.deepCopy();
    }

    // ------------------------------ JSON helpers ------------------------------

    /** The answer {"event","status","data"} of REST and the status line; without data when it is null. */
    static JsonObject envelope(String event, int status, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        o.addProperty("status", status);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static double num(JsonObject o, String key, double fallback) {
        try {
            JsonElement e = o == null ? null : o.get(key);
            return e != null && e.isJsonPrimitive() ? e.getAsDouble() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }
}
