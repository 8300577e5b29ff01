/*
 * Stand-in for the taxi server: its order-status line. A TLS socket speaking one JSON object per
 * line: Initialize (checks the access token and version), OrdersStatus (answers the order's
 * current status, with the driver once one is assigned, then closes the socket so the app starts
 * its next round), Ping, and Error events for bad input.
 */
package org.syvotor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.net.ssl.SSLServerSocket;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class StatusLine {

    /** Error statuses (ErrorCodes): server, not initialized, version too old, token, order. */
    static final int SERVER = 1, INITIALIZE = 2, VERSION_TOO_OLD = 11, OAUTH = 20;

    private final SSLServerSocket serverSocket;
    private final TaxiState state;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    StatusLine(SSLServerSocket serverSocket, TaxiState state) {
        this.serverSocket = serverSocket;
        this.state = state;
        Thread accept = new Thread(this::acceptLoop, "stub-status-line");
        accept.setDaemon(true);
        accept.start();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                Thread t = new Thread(() -> serve(socket), "stub-status-line-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One connection: reads lines until an answer ends the round, an error, or the client leaves. */
    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(300_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            boolean initialized = false;
            TaxiState.User user = null;
            String language = "en";
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                JsonObject query = parse(line);
                String event = query == null ? "" : TaxiState.str(query, "event");
                JsonObject answer;
                boolean close;
                synchronized (state) {
                    state.tick();
                    switch (event) {
                        case "Initialize": {
                            String token = query.has("accessToken") ? TaxiState.str(query, "accessToken") : null;
                            user = token == null ? null : state.userByToken(token);
                            if (TaxiState.num(query, "version", state.minVersion) < state.minVersion) {
                                answer = error(VERSION_TOO_OLD);
                            } else if (token != null && user == null) {
                                answer = error(OAUTH);
                            } else {
                                initialized = true;
                                language = query.has("language") ? TaxiState.str(query, "language") : language;
                                JsonObject data = new JsonObject();
                                data.addProperty("needData", false);
                                answer = answer("Initialize", data);
                            }
                            break;
                        }
                        case "OrdersStatus": {
                            JsonArray orders = query.has("orders") && query.get("orders").isJsonArray()
                                    ? query.getAsJsonArray("orders") : new JsonArray();
                            JsonElement first = orders.size() > 0 ? orders.get(0) : null;
                            TaxiState.Order o = first != null && first.isJsonObject()
                                    ? state.order(TaxiState.str(first.getAsJsonObject(), "id")) : null;
                            if (!initialized) {
                                answer = error(INITIALIZE);
                            } else if (o == null || (user != null && !o.phone.equals(user.phone))) {
                                answer = error(TaxiState.NO_ACTION);
                            } else {
                                JsonArray list = new JsonArray();
                                list.add(state.statusJson(o, language));
                                JsonObject data = new JsonObject();
                                data.add("orders", list);
                                answer = answer("OrdersStatus", data);
                            }
                            break;
                        }
                        case "Ping":
                            answer = answer("Ping", null);
                            break;
                        default:
                            answer = error(SERVER);
                    }
                    // The status answer ends the app's polling round: it reconnects for the next.
                    close = !TaxiState.str(answer, "event").equals("Initialize") && !event.equals("Ping");
                }
                out.write(answer + "\n");
                out.flush();
                if (close) {
                    break;
                }
            }
        } catch (IOException e) {
            // client gone or timed out
        } finally {
            sockets.remove(socket);
        }
    }

    private static JsonObject parse(String line) {
        try {
            JsonElement e = JsonParser.parseString(line);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject answer(String event, JsonObject data) {
        return TaxiState.envelope(event, 0, data);
    }

    private static JsonObject error(int status) {
        return TaxiState.envelope("Error", status, null);
    }
}
