/*
 * Connects over TLS to a server found through an SRV lookup, reads newline-delimited JSON answers
 * and hands each to a protocol handler chosen by its "event" field, then reports the outcome on
 * the main thread. The listener's run tries each SRV record in turn, or a fixed host and port when
 * none come back, and connectToServer keeps reconnecting while errors stay non-fatal and retries
 * remain. The flags isTerminated, isConnected and wait, inherited from the base listener, stop
 * every loop. RequestSender writes outgoing requests to the same out stream that the read loop's
 * connection opened.
 */
package org.syvotor.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeoutException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.syvotor.ErrorCodes;
import org.syvotor.ErrorMessages;
import org.syvotor.R;
import org.syvotor.android.controller.DNSController;
import org.syvotor.android.interfaces.OnOrderStatusChanged;
import org.syvotor.protocol.AnswerProtocol;
import org.syvotor.protocol.MainProtocol;
import org.syvotor.protocol.QueryProtocol;

/**
 * Binds the generic base client to String requests and answers, and supplies its own listener
 * through getTcpListener.
 */
public class TCPClient extends com.prilevel.androidtools.network.TCPClient<String, String, TCPClient.TCPListener.RequestSender> {
    private static final String TAG = TCPClient.class.getSimpleName();

    /**
     * Passes false for the base class's fourth argument.
     */
    public TCPClient(Context mContext, SocketClientInterfaces actions, boolean isShowError) {
        super(mContext, actions, isShowError, false);
    }

    public TCPClient(Context mContext, SocketClientInterfaces actions, boolean isShowError, boolean save) {
        super(mContext, actions, isShowError, save);
    }

    @Override
    protected com.prilevel.androidtools.network.TCPClient<String, String, TCPListener.RequestSender>.TCPListener<BufferedReader, BufferedWriter> getTcpListener() {
        return new TCPListener();
    }

    @Override
    public SocketClientInterfaces getInterfaces() {
        // Narrows the base return type so callers can reach getOnOrderStatusChanged.
        return (SocketClientInterfaces) super.getInterfaces();
    }

    public static class SocketClientInterfaces extends com.prilevel.androidtools.network.SocketClientInterfaces<String> {
        /**
         * Reaches protocol handlers because formatAnswer passes this whole object to them; it
         * stays null until set.
         */
        private OnOrderStatusChanged onOrderStatusChanged;

        public void setOnOrderStatusChanged(OnOrderStatusChanged onOrderStatusChanged) {
            this.onOrderStatusChanged = onOrderStatusChanged;
        }

        public OnOrderStatusChanged getOnOrderStatusChanged() {
            return onOrderStatusChanged;
        }
    }

    public class TCPListener extends com.prilevel.androidtools.network.TCPClient<String, String, TCPListener.RequestSender>.TCPListener<BufferedReader, BufferedWriter> {

        @Override
        public void run() {
            // The Bundle keys records by index as nameN, ipv4N and portN, and count gives how many
            // there are; a missing count reads as 0 and selects the fixed fallback.
            Bundle dnsRecords = DNSController.getSRVRecord("service.example");
            int i = 0;
            int count = dnsRecords.getInt("count", 0);
            {
                int err = 0;
                if (count > 0) {
                    // err keeps only the last record's result, and the loop stops early once wait
                    // is cleared or a fatal error sets isTerminated.
                    for (; i < count && !isTerminated && wait; i++) {
                        String dns = dnsRecords.getString("name" + i);
                        String dnsIp = dnsRecords.getString("ipv4" + i);
                        int dnsPort = dnsRecords.getInt("port" + i);
                        // A record with no port reads as 0 and is skipped without changing err.
                        if (dnsPort > 0) {
                            // Uses the resolved IPv4 address when present, otherwise the record
                            // name.
                            if (dnsIp != null) {
                                Logger.d("dns", "using values from dns " + dns + "[" + dnsIp + "]:" + dnsPort);
                                err = connectToServer(dnsIp, dnsPort);
                            } else {
                                Logger.d("dns", "using values from dns " + dns + ":" + dnsPort);
                                err = connectToServer(dns, dnsPort);
                            }
                        }
                    }
                } else {
                    Logger.d("dns", "using values from constants service.example:32323");
                    err = connectToServer("service.example", 32323);
                }
                // Runs exactly once per run on every path; err 0 covers success, timeouts and the
                // case where no record had a usable port.
                onPostExecute(err);
            }
        }


        private int connectToServer(String host, int port) {
            // Each non-fatal attempt spends one retry. For example, with a value of 3 and three
            // timeouts in a row, the method makes three attempts and returns 0.
            int connectionRetries = getContext().getResources().getInteger(R.integer.client_retry_connect);
            int err = 0;
            while (!isTerminated && !isConnected && wait && connectionRetries > 0) {
                try {
                    InetSocketAddress socketAddress = new InetSocketAddress(host, port);
                    // Each attempt gets a new socket, and getSocketFactory rebuilds the TLS
                    // context every time.
                    socket = getSocketFactory().createSocket();
                    // The server's certificate must name the host connected to; the setting is
                    // there from API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Both factories getSocketFactory can return are SSL socket factories, so
                        // the cast matches the socket they create.
                        SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
                        parameters.setEndpointIdentificationAlgorithm("HTTPS");
                        ((SSLSocket) socket).setSSLParameters(parameters);
                    }
                    // The read timeout is set before connecting, so readLine below throws
                    // SocketTimeoutException instead of blocking; that is caught as a retryable
                    // err 0.
                    socket.setSoTimeout(getContext().getResources().getInteger(R.integer.client_socket_read_timeout));
                    socket.connect(socketAddress, getContext().getResources().getInteger(R.integer.client_socket_connect_timeout));
                    if (socket.isConnected()) {
                        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                        // Refills the retry budget after a successful connect, so a later drop
                        // starts with the full count.
                        connectionRetries = getContext().getResources().getInteger(R.integer.client_retry_connect);
                        isConnected = true;
                        if (!isTerminated && wait && getInterfaces().getSocketClientActions() != null) {
                            getInterfaces().getSocketClientActions().onConnected();
                        }
                        // Each line is one JSON message. A closed stream (null line), an
                        // unparsable line or a non-zero handler result clears wait, which also
                        // ends the loops here and in run.
                        while (!isTerminated && wait) {
                            err = 0;
                            String line = in.readLine();
                            Logger.d(TAG, "Received: " + line);
                            // Any received line, even an invalid one, cancels the timeout
                            // scheduled in ping.
                            stopSchedulePingTimeout();
                            if (line != null) {
                                JsonObject jsonObject = JsonFunctions.getJsonObject(line);
                                // An unparsable line leaves err at 0 but still stops reading.
                                err = jsonObject != null ? formatAnswer(jsonObject) : 0;
                                if (jsonObject == null || err != 0) {
                                    wait = false;
                                }
                            } else {
                                wait = false;
                            }
                            if (!wait) {
                                break;
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // A connect or read timeout counts as a clean attempt that may be retried.
                    err = 0;
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if (!isIgnoredException(e))
                        Logger.e(e);
                } finally {
                    // Runs on every exit from the try, including the break out of the read loop.
                    closeSocket();
                }
                // only errors that are not fatal allow another connection attempt
                if (isIgnoredErrors(err)) {
                    connectionRetries--;
                } else {
                    // A fatal code marks the listener terminated, which also stops the record loop
                    // in run.
                    isTerminated = true;
                    break;
                }
            }
            return err;
        }

        private boolean isIgnoredException(Exception e) {
            // Exceptions of these types are dropped silently; SocketException, itself an
            // IOException, is caught before this check.
            return e instanceof TimeoutException
                    || e instanceof IOException
                    || e instanceof InterruptedException;
        }

        private Certificate getCertificate() {
            Certificate ca = null;
            // Takes the app's first signing certificate; indexing 0 needs the package to have at
            // least one signature.
            PackageInfo packageInfo = Functions.getInstance().getPackageInfo(getContext(), PackageManager.GET_SIGNATURES);
            ByteArrayInputStream is = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray());
            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance("X509");
            } catch (CertificateException e) {
            }
            try {
                ca = cf.generateCertificate(is);
            } catch (CertificateException e) {
            }
            // Stays null when the certificate bytes cannot be parsed.
            return ca;
        }

        private SocketFactory getSocketFactory() {
            try {
                // An empty in-memory KeyStore, loaded with nulls, gets that certificate under
                // alias "ca" and is given to the TrustManagerFactory, so the TLS context checks
                // server chains against it alone.
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", getCertificate());
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);
                return context.getSocketFactory();
            } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException | KeyManagementException e) {
            }
            // Reached when any setup step throws; it uses the platform's default factory and its
            // system roots.
            return SSLSocketFactory.getDefault();
        }


        @Override
        protected RequestSender getRequestSender(String request) {
            return new RequestSender(request);
        }

        @Override
        protected void ping() {
            // The timeout is scheduled before sending and is cleared by stopSchedulePingTimeout
            // when any line arrives.
            schedulePingTimeout();
            send(QueryProtocol.getPingQuery());
        }

        private int formatAnswer(JsonObject jsonObject) {
            String event = getEvent(jsonObject);
            // Looks up the handler by the event string. An unknown or missing event yields 1, a
            // non-zero code that stops the read loop; because 1 is not fatal, another connection
            // may be tried.
            MainProtocol mainProtocol = AnswerProtocol.getAnswers().get(event);
            return mainProtocol != null ? mainProtocol.formatAnswer(getContext(), jsonObject, getInterfaces()) : 1;
        }

        private String getEvent(JsonObject jsonObject) {
            return JsonFunctions.getString(jsonObject, "event");
        }

        public class RequestSender extends com.prilevel.androidtools.network.TCPClient<String, String, TCPListener.RequestSender>.TCPListener<BufferedReader, BufferedWriter>.RequestSender {
            RequestSender(String request) {
                super(request);
            }

            @Override
            protected void sendRequests(String request) {
                try {
                    Logger.d(TAG, "Sent: " + request);
                    // Ends each request with CRLF and flushes so it goes out at once.
                    out.write(request + "\r\n");
                    out.flush();
                    // Removes the head of requests only after the write succeeds, so a failed
                    // write leaves it queued.
                    requests.remove(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void onPostExecute(int result) {
            // Stores the result on the shared client before posting, because the error display
            // reads it from there.
            StaticVariables.getClient().setResult(result);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result == 0) {
                    if (getInterfaces().getSocketClientActions() != null) {
                        getInterfaces().getSocketClientActions().onPositiveResult();
                    }
                } else {
                    // Fatal codes always show a message, other codes only when isShowError was
                    // set; onNegativeResult always receives 0, never the code itself.
                    if (isShowError() || !isIgnoredErrors(result)) {
                        ErrorMessages.showErrorMessage(getContext(), StaticVariables.getClient());
                    }
                    if (getInterfaces().getSocketClientActions() != null) {
                        getInterfaces().getSocketClientActions().onNegativeResult(0);
                    }
                }
            });
            // Runs on this thread without waiting for the posted block.
            reset();
        }

        private boolean isIgnoredErrors(int err) {
            // Only these three codes are fatal; every other value, including 0 and the handler
            // lookup's 1, allows a retry.
            return err != ErrorCodes.BAD_USERNAME_BLOCKED
                    && err != ErrorCodes.VERSION_TO_OLD
                    && err != ErrorMessages.OAUTH;
        }
    }
}
