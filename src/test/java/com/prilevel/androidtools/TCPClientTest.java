/*
 * Drives the app's TCPClient against a TLS server socket opened here, which reads one JSON query
 * per line and answers through a reply function that each test supplies. Each test calls serve
 * before building the client, so a thread is already blocked in accept when startListener
 * connects. The server thread records every parsed query in received. The callbacks wired in
 * newClient append to results. The server setting is pointed one port below the listening socket,
 * so the client lands on it. stopLine stops the client's listener before closing the socket, so
 * nothing keeps running into the next test.
 */
package com.prilevel.androidtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.syvotor.R;
import org.syvotor.ServerTestCase;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.TCPClient;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.protocol.ConstantsProtocol.ORDER_STATUS;
import org.syvotor.protocol.QueryProtocol;
import org.syvotor.stub.StubServer;

/**
 * The app's TCPClient over the library base, wired as OrderStatusFragment wires it, against a TLS
 * line server in the test (the stand-in's certificate, found through DNSController at the port
 * after the one of the server setting).
 */
public class TCPClientTest extends ServerTestCase {
    /**
     * The Initialize answer: status 0 and needData false. newClient's InitializeProtocol handler
     * reacts to it with setInitialized, which releases the queued requests.
     */
    private static final String INITIALIZED = "{\"event\":\"Initialize\",\"status\":0,\"data\":{\"needData\":false}}";

    /**
     * Filled from the server thread while the test thread polls it in waitFor, hence a
     * copy-on-write list.
     */
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /**
     * Holds the "positive" and "negative" callback markers and the OrderHolder objects from
     * setOnOrderStatusChanged, in arrival order.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * Exceptions that ended the server thread, such as a refused handshake; the host-name test
     * waits on this list.
     */
    private final List<Exception> failures = new CopyOnWriteArrayList<>();
    private SSLServerSocket line;
    /**
     * Kept so stopLine can stop its listener; it stays null if a test fails before newClient.
     */
    private TCPClient client;

    @Before
    public void startLine() throws Exception {
        // The server's key pair and certificate come from the same key store file StubServer uses.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(StubServer.KEY_STORE)) {
            keyStore.load(in, "syvotor".toCharArray());
        }
        // Only key managers are passed: the server presents its certificate but asks the client
        // for none, and the null trust managers and random source leave the provider defaults.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "syvotor".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port; the backlog is 5.
        line = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("syvotor.server", "http://127.0.0.1:" + (line.getLocalPort() - 1));
    }

    @After
    public void stopLine() throws Exception {
        // The null check covers tests that failed before newClient created the client.
        if (client != null)
            client.stopListener();
        // Closing the server socket also ends a serve thread still blocked in accept, through the
        // exception it records in failures.
        line.close();
    }

    @Test
    public void queuedRequestsGoInOrderAfterInitializeAndAnswersReachTheListener() {
        // The numeric status placed in the reply, so the parsed OrderHolder can be compared with
        // the same enum constant.
        long inProgress = ORDER_STATUS.ORDER_IN_PROGRESS.getValue();
        // Initialize gets the initialized answer and order 7 gets no reply at all. Order 8 gets a
        // status answer ending in END, so the server sends that answer and then closes the
        // connection.
        serve(query -> {
            if (query.get("event").getAsString().equals("Initialize"))
                return INITIALIZED;
            String id = query.getAsJsonArray("orders").get(0).getAsJsonObject().get("id").getAsString();
            return id.equals("8") ? "{\"event\":\"OrdersStatus\",\"status\":0,\"data\":{\"orders\":[{\"orderStatus\":"
                    + inProgress + ",\"price\":12.5}]}}\nEND" : null;
        });
        // serve already runs, so its accept is waiting before any connection is made.
        client = newClient();
        // Queued before the line is up: they wait for the Initialize that onConnected sends first.
        client.send(QueryProtocol.getOrdersStatusQuery("7"));
        // Both queries are sent before startListener, so they can only go out after Initialize has
        // been answered.
        client.send(QueryProtocol.getOrdersStatusQuery("8"));
        // Connecting triggers onConnected, which sends Initialize ahead of the queue.
        client.startListener();
        // Only order 8 is ever answered, so "positive" can only come from that answer.
        waitFor(() -> results.contains("positive"));

        // Exactly three lines arrived: Initialize, then the two queued queries in the order they
        // were sent. Order 7 was read but got no answer.
        assertEquals(3, received.size());
        assertEquals("Initialize", received.get(0).get("event").getAsString());
        assertEquals("7", orderId(received.get(1)));
        assertEquals("8", orderId(received.get(2)));
        // The OrderHolder from the status callback is the first result, ahead of the "positive"
        // marker.
        OrderHolder order = (OrderHolder) results.get(0);
        assertEquals(ORDER_STATUS.ORDER_IN_PROGRESS, order.getStatus().getCurrent());
        assertEquals(12.5, order.getPrice(), 0);
        // The server closing the line after END does not leave the client terminated.
        assertFalse(client.isTerminated());
    }

    @Test
    public void aFatalErrorLineEndsTheListenerWithItsMessage() {
        // Every line, Initialize included, is answered with an Error of status 11.
        serve(query -> "{\"event\":\"Error\",\"status\":11}");
        client = newClient();
        client.send(QueryProtocol.getOrdersStatusQuery("7"));
        client.startListener();
        // "negative" is added by onNegativeResult.
        waitFor(() -> results.contains("negative"));

        // Only one line was read, the Initialize sent on connect. The queued order query was never
        // released, because the error ended the listener first.
        assertEquals(1, received.size());
        assertTrue(client.isTerminated());
        // The error status is stored on the shared client from StaticVariables, and the last toast
        // is the version-too-old message.
        assertEquals(11, StaticVariables.getClient().getResult());
        assertEquals(app.getString(R.string.error_version_too_old), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLineIsRefusedUnderAHostNameItsCertificateDoesNotHold() {
        // The certificate names service.example and 127.0.0.1, not localhost.
        System.setProperty("syvotor.server", "http://localhost:" + (line.getLocalPort() - 1));
        // The reply would answer, but the handshake fails before any line is read.
        serve(query -> INITIALIZED);
        client = newClient();
        client.startListener();
        // The wait ends on a server-side failure or on a line. A handshake that succeeded by
        // mistake would also end it, and then the assert below fails.
        waitFor(() -> !failures.isEmpty() || !received.isEmpty());
        assertEquals(List.of(), received);
    }

    /** As OrderStatusFragment: Initialize first on connect, the queue is released once it is answered. */
    private TCPClient newClient() {
        // The interfaces object is created first, handed to the constructor and filled afterwards.
        // Its callbacks capture tcp, so they can send on it and mark it initialized.
        TCPClient.SocketClientInterfaces interfaces = new TCPClient.SocketClientInterfaces();
        TCPClient tcp = new TCPClient(app, interfaces, false);
        interfaces.setSocketClientActions(new SocketClientInterfaces.SocketClientActions() {
            @Override
            public void onConnected() {
                // Initialize is sent on every connect; the queued requests stay held until its
                // answer has run setInitialized.
                tcp.send(QueryProtocol.getInitializeQuery(app), true, true);
            }

            @Override
            public void onPositiveResult() {
                results.add("positive");
            }

            @Override
            public void onNegativeResult(int status) {
                results.add("negative");
            }
        });
        // Registered under the key InitializeProtocol. The answer's background side calls
        // setInitialized; its UI side does nothing.
        interfaces.addOnAnsweredFront("InitializeProtocol", new SocketClientInterfaces.OnSocketClientAnswered<Object>() {
            @Override
            public void showResultsInBackground(SocketClientInterfaces.Answer<Object> answer) {
                tcp.setInitialized();
            }

            @Override
            public void showResults(SocketClientInterfaces.Answer<Object> answer) {
            }
        });
        // Status updates go straight into results, which is how the OrderHolder reaches the first
        // test.
        interfaces.setOnOrderStatusChanged(results::add);
        return tcp;
    }

    /** Accepts one connection; each line read is recorded and answered by reply (null: no answer, "END": close). */
    private void serve(Function<JsonObject, String> reply) {
        // A separate thread is needed because accept blocks until the client connects.
        Thread thread = new Thread(() -> {
            // Only one connection is ever accepted; a second connect would find nobody accepting.
            try (Socket socket = line.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = socket.getOutputStream();
                String text;
                // readLine returns null once the client closes its side, which ends the loop.
                while ((text = in.readLine()) != null) {
                    // Each line must be a JSON object; anything else throws, and the exception
                    // lands in failures.
                    JsonObject query = JsonParser.parseString(text).getAsJsonObject();
                    received.add(query);
                    String answer = reply.apply(query);
                    if (answer == null)
                        continue;
                    // A trailing newline plus END marks the last answer. It is stripped, the rest
                    // goes out with a newline terminator, and the return closes the socket through
                    // try-with-resources.
                    boolean end = answer.endsWith("\nEND");
                    out.write((answer.replace("\nEND", "") + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    if (end)
                        return;
                }
            } catch (Exception e) {
                // the client left, or refused the handshake
                failures.add(e);
            }
        });
        // A daemon thread still blocked in accept or readLine does not keep the JVM alive after
        // the tests.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reads orders[0].id of an order status query; a query with no orders array throws.
     */
    private static String orderId(JsonObject query) {
        return query.getAsJsonArray("orders").get(0).getAsJsonObject().get("id").getAsString();
    }
}
