/*
 * Stand-in for the taxi server. Serves the REST API the app calls (plain HTTP on port P of
 * 127.0.0.1: /register, /unregister, /oauth2/token, /oauth2/logout, /api/...) and the TLS
 * order-status line on port P+1, keeping all state in memory (TaxiState) and computing every answer
 * from it. Tests start it with StubServer.start(0) and steer orders through the methods below;
 * main() runs it on its own.
 */
package org.syvotor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** The key store, relative to the working directory (Maven's base directory). */
    public static final String KEY_STORE = "stubs/server/server.p12";
    static final char[] KEY_STORE_PASSWORD = "syvotor".toCharArray();

    private final TaxiState state = new TaxiState();
    private final HttpServer http;
    private final ExecutorService executor;
    private final StatusLine statusLine;
    private final byte[] certificate;
    private final List<String> requests = new ArrayList<>();

    private StubServer(HttpServer http, ExecutorService executor, SSLServerSocket tls, byte[] certificate) {
        this.http = http;
        this.executor = executor;
        this.certificate = certificate;
        this.statusLine = new StatusLine(tls, state);
        http.createContext("/", this::handle);
        http.createContext("/public/privacy-policy/client", this::policy);
        http.start();
    }

    /**
     * Starts REST on port (0 = a free port) of 127.0.0.1 and the TLS status line on port + 1. With
     * port 0 it tries other ports while port + 1 is taken.
     */
    public static StubServer start(int port) throws IOException {
        KeyStore keyStore = loadKeyStore();
        SSLContext ssl;
        byte[] certificate;
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEY_STORE_PASSWORD);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            certificate = keyStore.getCertificate("server").getEncoded();
        } catch (Exception e) {
            throw new IOException("cannot set up TLS from " + KEY_STORE, e);
        }
        InetAddress host = InetAddress.getByName("127.0.0.1");
        for (int attempt = 0; ; attempt++) {
            HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
            int p = http.getAddress().getPort();
            try {
                SSLServerSocket tls = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(p + 1, 50, host);
                ExecutorService executor = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-rest");
                    t.setDaemon(true);
                    return t;
                });
                http.setExecutor(executor);
                return new StubServer(http, executor, tls, certificate);
            } catch (IOException e) {
                http.stop(0);
                if (port != 0 || attempt >= 20) {
                    throw e;
                }
            }
        }
    }

    /** Reads the key store from KEY_STORE, else from the class path resource /server.p12. */
    private static KeyStore loadKeyStore() throws IOException {
        File file = new File(KEY_STORE);
        try (InputStream in = file.isFile() ? new FileInputStream(file) : StubServer.class.getResourceAsStream("/server.p12")) {
            if (in == null) {
                throw new IOException("key store not found: " + file.getAbsolutePath());
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_STORE_PASSWORD);
            return keyStore;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read key store " + KEY_STORE, e);
        }
    }

    /** Runs the stand-in on its own: port from args[0] (default 8080), order step time in ms from args[1] (default 15000). */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.setStepMillis(args.length > 1 ? Long.parseLong(args[1]) : 15_000);
        System.out.println("[stub server] REST " + server.getBaseUrl() + " , status line TLS 127.0.0.1:" + server.getStatusLinePort());
        System.out.println("[stub server] run the app with -Dsyvotor.server=" + server.getBaseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------ test API ------------------------------

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getStatusLinePort() {
        return getPort() + 1;
    }

    public void stop() {
        statusLine.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    /** DER of the key store's certificate (the one the app must be signed with). */
    public byte[] getCertificate() {
        return certificate.clone();
    }

    /** Every REST request so far as "METHOD /path?query", oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The SMS password last made for a phone, or null. */
    public String getSmsPassword(String phone) {
        synchronized (state) {
            TaxiState.User u = state.user(phone);
            return u == null ? null : u.smsPassword;
        }
    }

    /** Seconds before a phone may get a new SMS password (default 60; 0 = always). */
    public void setRegisterDelaySeconds(int seconds) {
        synchronized (state) {
            state.registerDelaySeconds = seconds;
        }
    }

    /** Lowest app version code accepted (default 1); below it REST answers HTTP 426. */
    public void setMinVersion(int version) {
        synchronized (state) {
            state.minVersion = version;
        }
    }

    /** Expires every access token now (refresh tokens stay valid). */
    public void expireTokens() {
        synchronized (state) {
            state.expireTokens();
        }
    }

    /**
     * Time after which an order moves on by itself (driver assigned, arrived, boarded, released);
     * 0 (the default of start()) = only when told.
     */
    public void setStepMillis(long millis) {
        synchronized (state) {
            state.stepMillis = millis;
        }
    }

    /** Sets a config row and marks the static data changed. */
    public void setConfig(String name, String value) {
        synchronized (state) {
            state.setConfig(name, value);
        }
    }

    public TaxiState.User getUser(String phone) {
        synchronized (state) {
            return state.user(phone);
        }
    }

    public TaxiState.Order getOrder(String orderId) {
        synchronized (state) {
            state.tick();
            return state.order(orderId);
        }
    }

    public List<TaxiState.Order> getOrders() {
        synchronized (state) {
            state.tick();
            return state.orders();
        }
    }

    public Catalog.Driver getDriver(int id) {
        synchronized (state) {
            return state.catalog.driver(id);
        }
    }

    /** Gives a searching order the nearest free fitting driver; returns its id. */
    public int assignDriver(String orderId) {
        synchronized (state) {
            TaxiState.Order o = order(orderId, TaxiState.NEW);
            if (!state.assign(o, TaxiState.now())) {
                throw new IllegalStateException("no free driver for order " + orderId);
            }
            return o.driverId;
        }
    }

    /** The assigned driver has arrived and waits (IN_PROGRESS | ENCOURAGE_3). */
    public void driverArrived(String orderId) {
        synchronized (state) {
            state.arrive(order(orderId, TaxiState.IN_PROGRESS), TaxiState.now());
        }
    }

    public void board(String orderId) {
        synchronized (state) {
            state.board(order(orderId, TaxiState.IN_PROGRESS), TaxiState.now());
        }
    }

    /** Ends the trip: final fare and payment split (RELEASED, with DONE unless a card payment waits). */
    public void release(String orderId) {
        synchronized (state) {
            state.release(order(orderId, TaxiState.BOARDED), TaxiState.now());
        }
    }

    /** The driver side cancels, e.g. with reason type "NoFreeTaxi" (CANCELED | CANCELED_BY_DRIVER). */
    public void cancelByDriver(String orderId, String reasonType) {
        synchronized (state) {
            TaxiState.Order o = order(orderId, 0);
            state.cancel(o, state.catalog.cancelReason(reasonType), true, TaxiState.now());
        }
    }

    private TaxiState.Order order(String orderId, long needed) {
        state.tick();
        TaxiState.Order o = state.order(orderId);
        if (o == null || !o.is(needed)) {
            throw new IllegalStateException("order " + orderId + (o == null ? " unknown" : " has status " + o.status));
        }
        return o;
    }

    // ------------------------------ REST ------------------------------

    /** One request: method, decoded path segments, query, body, and the user of its token. */
    private static final class Call {
        final HttpExchange ex;
        final String method;
        final List<String> path;
        final Map<String, String> query;
        final String body;
        final List<String> args = new ArrayList<>();
        TaxiState.User user;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    path.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            this.query = form(ex.getRequestURI().getRawQuery());
            this.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        /** Matches "GET /api/client/order/&#42;/rate"; each * is captured into args. */
        boolean is(String method, String pattern) {
            String[] parts = pattern.substring(1).split("/");
            if (!this.method.equals(method) || parts.length != path.size()) {
                return false;
            }
            args.clear();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) {
                    args.add(path.get(i));
                } else if (!parts[i].equals(path.get(i))) {
                    return false;
                }
            }
            return true;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        double qd(String name) {
            try {
                return Double.parseDouble(q(name));
            } catch (NumberFormatException e) {
                return Catalog.UNKNOWN;
            }
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private void handle(HttpExchange ex) throws IOException {
        synchronized (requests) {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        }
        int code;
        JsonObject answer;
        try {
            Call c = new Call(ex);
            synchronized (state) {
                state.tick();
                Object[] result = route(c);
                code = (Integer) result[0];
                answer = (JsonObject) result[1];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = new JsonObject();
            answer.addProperty("error", String.valueOf(e));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The privacy policy page the app shows before the first login; public. */
    private void policy(HttpExchange ex) throws IOException {
        byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>"
                + "<h1>Privacy policy</h1>"
                + "<p>We keep your phone number, the addresses and times of your orders, your ratings and comments, "
                + "and a token of your payment card, to take your orders, send you a driver and take payment.</p>"
                + "<p>Drivers see your pick-up, destination and phone number for the time of your order. "
                + "We share nothing else with anyone.</p>"
                + "<p>Deleting your account removes your data, except what the law requires us to keep.</p>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, page.length);
        ex.getResponseBody().write(page);
        ex.close();
    }

    private static Object[] reply(int code, JsonObject body) {
        return new Object[]{code, body};
    }

    private static Object[] error(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return reply(code, o);
    }

    /** Status 0 with the data ({} for none). */
    private static Object[] ok(String event, JsonElement data) {
        return reply(200, TaxiState.envelope(event, 0, data == null ? new JsonObject() : data));
    }

    private static Object[] fail(String event, int status) {
        return reply(200, TaxiState.envelope(event, status, null));
    }

    /** ContentHolder: {"content": ...}. */
    private static JsonObject content(JsonElement content) {
        JsonObject o = new JsonObject();
        o.add("content", content);
        return o;
    }

    private Object[] route(Call c) {
        String version = c.header("version");
        if (version != null && version.matches("-?\\d+") && Long.parseLong(version) < state.minVersion) {
            return error(426, "upgrade_required");
        }
        // OAuth and registration
        if (c.is("POST", "/oauth2/token")) {
            return token(c);
        }
        if (c.is("POST", "/oauth2/logout")) {
            state.logout(bearer(c));
            return reply(200, new JsonObject());
        }
        if (c.is("GET", "/register")) {
            String phone = c.q("username").trim();
            if (phone.isEmpty()) {
                return fail("Register", 1);
            }
            JsonObject data = new JsonObject();
            data.addProperty("nextAttempt", state.register(phone));
            return ok("Register", data);
        }
        // Static data with a "key" header and the city look-ups (default, by id) that the app makes at
        // its start, before any login, are public; every other /api call and /unregister needs a live token.
        boolean publicData = c.is("GET", "/api/static-data") && c.header("key") != null
                || c.is("GET", "/api/client/city/*") && !c.args.get(0).equals("province");
        c.user = state.userByToken(bearer(c));
        if (!publicData && c.user == null && (c.path.size() > 0 && c.path.get(0).equals("api") || c.is("POST", "/unregister"))) {
            return error(401, "invalid_token");
        }
        if (c.is("GET", "/api/static-data")) {
            String appDataTime = c.header("last-changed-data-time");
            return ok("StaticDataGet", state.staticData(appDataTime != null && appDataTime.matches("\\d+") ? Long.parseLong(appDataTime) : 0, c.user));
        }
        if (c.is("POST", "/unregister")) {
            state.unregister(c.user);
            return ok("Unregister", null);
        }
        if (c.is("GET", "/api/userinfo")) {
            return reply(200, c.user.json());
        }
        if (c.is("PUT", "/api/client/update-fcm-token")) {
            return ok("UpdateToken", null);
        }
        if (c.is("GET", "/api/client/config-status")) {
            String value = state.catalog.config.get(c.q("name"));
            if (value == null) {
                return fail("ConfigStatus", 1);
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", c.q("name"));
            o.addProperty("status", "1".equals(value));
            return ok("ConfigStatus", content(o));
        }
        Object[] r = client(c);
        if (r == null) {
            r = order(c);
        }
        if (r == null) {
            r = payments(c);
        }
        if (r == null) {
            r = geocode(c);
        }
        return r != null ? r : error(404, "not_found");
    }

    private Object[] token(Call c) {
        Map<String, String> form = form(c.body);
        TaxiState.Token t;
        switch (form.getOrDefault("grant_type", "")) {
            case "password":
                t = state.passwordGrant(form.get("username"), form.get("password"));
                break;
            case "refresh_token":
                t = state.refreshGrant(form.get("refresh_token"));
                break;
            default:
                return error(400, "unsupported_grant_type");
        }
        return t == null ? error(400, "invalid_grant") : reply(200, t.json());
    }

    private static String bearer(Call c) {
        String h = c.header("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
    }

    private Object[] client(Call c) {
        if (c.is("GET", "/api/client/city/default")) {
            return ok("CityGet", content(state.catalog.defaultCity().json()));
        }
        if (c.is("GET", "/api/client/city/province")) {
            Catalog.City city = state.catalog.cityByProvince(c.q("title"));
            if (city == null || (c.q("city.active").equals("true") && !city.active)) {
                return fail("CityProvinceGet", 1);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", state.catalog.provinceId(city, c.q("title")));
            o.addProperty("title", c.q("title"));
            o.add("city", city.json());
            return ok("CityProvinceGet", content(o));
        }
        if (c.is("GET", "/api/client/city/*")) {
            Catalog.City city = c.args.get(0).matches("\\d+") ? state.catalog.city(Integer.parseInt(c.args.get(0))) : null;
            return city == null ? fail("CityGet", 1) : ok("CityGet", content(city.json()));
        }
        if (c.is("GET", "/api/geocode/get-city")) {
            Catalog.City city = state.catalog.nearestCity(c.qd("lat"), c.qd("lng"));
            if (city == null) {
                return fail("GetCity", 1);
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", city.title);
            return ok("GetCity", content(o));
        }
        if (c.is("GET", "/api/client/last-addresses")) {
            return ok("LastAddresses", content(state.lastAddresses(c.user, c.q("addressFrom").equals("true"))));
        }
        if (c.is("GET", "/api/client/taxi-on-map")) {
            return ok("TaxiOnMap", content(state.taxiOnMap(c.qd("lat"), c.qd("lng"))));
        }
        return null;
    }

    private Object[] order(Call c) {
        if (c.is("POST", "/api/client/order")) {
            TaxiState.Order o = state.createOrder(c.user, c.json());
            return o == null ? fail("OrderCreate", 1) : ok("OrderCreate", created(o));
        }
        if (c.is("GET", "/api/client/order/resume")) {
            return ok("OrderResume", state.resume(c.user));
        }
        if (c.is("GET", "/api/client/order/history/*")) {
            return ok("OrdersHistory", content(state.history(c.user)));
        }
        if (c.is("PUT", "/api/client/order/*/repeat")) {
            TaxiState.Order old = own(c);
            return old == null || !old.isClosed() ? fail("OrderRepeat", TaxiState.NO_ACTION) : ok("OrderRepeat", created(state.repeat(old)));
        }
        if (c.is("PUT", "/api/client/order/*/cancel/*/*")) {
            TaxiState.Order o = own(c);
            if (o == null || o.isClosed() || o.is(TaxiState.BOARDED)) {
                return fail("OrderCancel", TaxiState.NO_ACTION);
            }
            Catalog.CancelReason reason = c.args.get(2).matches("\\d+") ? state.catalog.cancelReason(Integer.parseInt(c.args.get(2))) : null;
            state.cancel(o, reason, false, TaxiState.now());
            return ok("OrderCancel", null);
        }
        if (c.is("POST", "/api/client/order/*/pay-confirm")) {
            TaxiState.Order o = own(c);
            if (o == null || !o.is(TaxiState.RELEASED)) {
                return fail("OrderPayConfirm", TaxiState.NO_ACTION);
            }
            state.payConfirm(o);
            return ok("OrderPayConfirm", null);
        }
        if (c.is("POST", "/api/client/order/*/rate") || c.is("DELETE", "/api/client/order/*/rate")) {
            TaxiState.Order o = own(c);
            if (o == null || !o.is(TaxiState.RELEASED)) {
                return fail("RatingDriver", TaxiState.NO_ACTION);
            }
            JsonObject body = c.json();
            int rating = c.method.equals("DELETE") ? 0 : (int) TaxiState.num(body, "rating", 0);
            if (rating < 0 || rating > 10) {
                return fail("RatingDriver", 1);
            }
            o.rating = rating;
            o.ratingComments = rating == 0 ? "" : TaxiState.str(body, "comments");
            return ok(rating == 0 ? "RatingDriverDelete" : "RatingDriver", null);
        }
        return null;
    }

    /** The order named by the first * of the path, when it is the caller's. */
    private TaxiState.Order own(Call c) {
        TaxiState.Order o = state.order(c.args.get(0));
        return o != null && o.phone.equals(c.user.phone) ? o : null;
    }

    private static JsonObject created(TaxiState.Order o) {
        JsonObject data = new JsonObject();
        data.addProperty("orderId", o.id);
        data.addProperty("orderStatus", o.status);
        return data;
    }

    private Object[] payments(Call c) {
        if (c.is("POST", "/api/client/card/mypos")) {
            JsonObject body = c.json();
            if (!body.has("data") || !body.get("data").isJsonObject()) {
                return fail("CardCreate", 1);
            }
            JsonObject data = new JsonObject();
            data.add("card", state.saveCard(c.user, body.getAsJsonObject("data")));
            return ok("CardCreate", data);
        }
        if (c.is("DELETE", "/api/client/card/*")) {
            JsonObject card = c.user.card;
            if (card == null || !String.valueOf((long) TaxiState.num(card, "id", 0)).equals(c.args.get(0))) {
                return fail("PaymentRemoveCard", 1);
            }
            c.user.card = null;
            return ok("PaymentRemoveCard", new JsonObject());
        }
        if (c.is("GET", "/api/client/coupons/*")) {
            JsonArray list = new JsonArray();
            c.user.coupons.stream().filter(k -> !c.args.get(0).equals("active") || k.isActive()).forEach(k -> list.add(k.json()));
            JsonObject data = new JsonObject();
            data.add("coupons", list);
            return ok("CouponsGet", data);
        }
        if (c.is("PUT", "/api/client/coupons")) {
            JsonObject body = c.json();
            JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
            TaxiState.Coupon k = state.addCoupon(c.user, TaxiState.str(data, "code"));
            return k == null ? fail("CouponAdd", 1) : ok("CouponAdd", k.json());
        }
        if (c.is("DELETE", "/api/client/coupons/*")) {
            boolean removed = c.user.coupons.removeIf(k -> String.valueOf(k.id).equals(c.args.get(0)));
            return removed ? ok("CouponRemove", null) : fail("CouponRemove", 1);
        }
        return null;
    }

    private Object[] geocode(Call c) {
        Catalog catalog = state.catalog;
        if (c.is("GET", "/api/geocode/place-id")) {
            return places(catalog.place(c.q("placeId")));
        }
        if (c.is("GET", "/api/geocode/lat-lng")) {
            return places(catalog.nearestPlace(c.qd("lat"), c.qd("lng")));
        }
        if (c.is("GET", "/api/geocode/address")) {
            return places(catalog.find(c.q("city"), c.q("street"), c.q("house")));
        }
        if (c.is("POST", "/api/geocode/address")) {
            double lat = c.qd("lat"), lng = c.qd("lng");
            Catalog.City city = catalog.cityByProvince(c.q("province"));
            city = city != null || !Catalog.known(lat, lng) ? city : catalog.nearestCity(lat, lng);
            Catalog.Place known = catalog.find(c.q("province"), c.q("street"), c.q("house"));
            boolean isNew = known == null || !Catalog.fold(known.house).equals(Catalog.fold(c.q("house")));
            if (city != null && !c.q("street").isEmpty() && Catalog.known(lat, lng) && isNew) {
                catalog.places.add(new Catalog.Place("s-" + catalog.places.size(), "CUSTOM", null, city.title,
                        c.q("street"), c.q("house"), lat, lng));
            }
            return ok("SaveAddress", null);
        }
        if (c.is("GET", "/api/geocode/place/autocomplete")) {
            List<String> types = c.q("types").isEmpty() ? List.of() : Arrays.asList(c.q("types").toLowerCase().split(","));
            JsonArray a = new JsonArray();
            catalog.autocomplete(c.q("input"), c.q("preferCity"), types).forEach(p -> a.add(p.json()));
            return ok("PlaceAutocomplete", content(a));
        }
        if (c.is("GET", "/api/geocode/trip/route")) {
            double[] from = point(c, "origin"), to = point(c, "destination");
            if (from == null || to == null) {
                return fail("TripRoute", 1);
            }
            JsonArray gps = new JsonArray();
            for (int i = 0; i <= 5; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("lat", Math.round((from[0] + (to[0] - from[0]) * i / 5) * 1e6) / 1e6);
                p.addProperty("lng", Math.round((from[1] + (to[1] - from[1]) * i / 5) * 1e6) / 1e6);
                gps.add(p);
            }
            long distance = Math.round(Catalog.distance(from[0], from[1], to[0], to[1]));
            JsonObject route = new JsonObject();
            route.addProperty("duration", Math.round(distance / Catalog.SPEED));
            route.addProperty("distance", distance);
            route.add("gpsData", gps);
            return ok("TripRoute", content(route));
        }
        if (c.is("POST", "/api/geocode/trip/calculate-price")) {
            JsonObject body = c.json();
            Catalog.City city = catalog.city((int) TaxiState.num(body, "cityId", 0));
            if (city == null) {
                return fail("CalculatePrice", 1);
            }
            JsonArray points = body.has("points") && body.get("points").isJsonArray() ? body.getAsJsonArray("points") : new JsonArray();
            return ok("CalculatePrice", content(state.calculatePrice(c.user, city,
                    (int) TaxiState.num(body, "attributes", 0), (int) TaxiState.num(body, "duration", 0), points)));
        }
        return null;
    }

    private static Object[] places(Catalog.Place p) {
        JsonArray a = new JsonArray();
        if (p != null) {
            a.add(p.json());
        }
        return ok("Geocode", content(a));
    }

    /** A route end from its prefix.lat/lng, or geocoded from prefix.province/street/house; null if unknown. */
    private double[] point(Call c, String prefix) {
        double lat = c.qd(prefix + ".lat"), lng = c.qd(prefix + ".lng");
        if (Catalog.known(lat, lng)) {
            return new double[]{lat, lng};
        }
        Catalog.Place p = state.catalog.find(c.q(prefix + ".province"), c.q(prefix + ".street"), c.q(prefix + ".house"));
        return p == null ? null : new double[]{p.lat, p.lng};
    }
}
