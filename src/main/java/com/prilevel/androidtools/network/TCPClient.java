/*
 * Runs one socket connection per listener thread and feeds it, in order, the requests queued
 * through send. enqueue wraps each request in the subclass's RequestSender and asks the
 * single-thread scheduler made by start to flush. flush writes from the head while the socket is
 * connected and holds unforced requests back until setInitialized. The same scheduler runs
 * checkPing every second, and a ping timeout closes the socket. A flush is only triggered by a
 * send or setInitialized while the scheduler runs, so requests sent before startListener wait for
 * one.
 */
package com.prilevel.androidtools.network;

import android.content.Context;

import com.prilevel.androidtools.Logger;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Line client base. A subclass's TCPListener connects and reads in run() (on its own thread),
 * and its RequestSender writes one request (Q) and then removes itself, the head, from
 * {@code requests}. Requests are queued and written in order on a sender thread while the
 * connection is up; requests not sent with {@code force} wait until setInitialized() is called
 * for the connection. While the line is initialized and quiet, ping() is called, and a ping left
 * unanswered closes the socket.
 *
 * @param <Q> request type
 * @param <A> key type of the SocketClientInterfaces
 * @param <S> the subclass's RequestSender
 */
public abstract class TCPClient<Q, A, S extends TCPClient<Q, A, S>.TCPListener<?, ?>.RequestSender> {
    private static final String TAG = "TCPClient";
    /**
     * Ping period when the socket has no read timeout; with one, half of it is used.
     */
    private static final long DEFAULT_PING_PERIOD_MS = 30000;
    /**
     * checkPing runs this often, so a ping or timeout acts up to about a second late; e.g. with a
     * 30000 ms period and the last line at t=0, the ping goes out at the first check at or after
     * t=30000.
     */
    private static final long PING_CHECK_MS = 1000;

    private final Context context;
    private final SocketClientInterfaces<A> interfaces;
    private final boolean isShowError;
    private final boolean save;
    /**
     * Per connection: set by setInitialized, cleared by closeSocket, and read without a lock by
     * flush and checkPing on the sender thread.
     */
    private volatile boolean initialized;
    private TCPListener<?, ?> listener;

    /**
     * @param isShowError whether the subclass shows every error to the user
     * @param save        keep requests not sent when a listener run ends, for the next
     *                    startListener(); otherwise they are dropped
     */
    protected TCPClient(Context context, SocketClientInterfaces<A> interfaces, boolean isShowError, boolean save) {
        this.context = context;
        this.interfaces = interfaces;
        this.isShowError = isShowError;
        this.save = save;
    }

    protected abstract TCPListener<?, ?> getTcpListener();

    public SocketClientInterfaces<A> getInterfaces() {
        return interfaces;
    }

    public boolean isShowError() {
        return isShowError;
    }

    /**
     * Starts the listener thread, unless it is running already.
     */
    public void startListener() {
        getListener().start();
    }

    /**
     * Ends the listener for good: isTerminated() becomes true and the socket is closed.
     */
    public synchronized void stopListener() {
        if (listener != null) {
            // Does nothing before any send or start. A terminated listener can be started again
            // once its thread has ended, because start clears isTerminated.
            listener.terminate();
        }
    }

    /**
     * Marks the current connection initialized, so the requests waiting for that are sent.
     * Cleared when the socket closes.
     */
    public void setInitialized() {
        initialized = true;
        getListener().flushLater();
    }

    /**
     * True after stopListener(), or when the listener ended itself (a fatal error).
     */
    public synchronized boolean isTerminated() {
        return listener != null && listener.isTerminated;
    }

    /**
     * Queues the request behind the others; it is sent once the connection is initialized.
     */
    public void send(Q request) {
        send(request, false, false);
    }

    /**
     * @param force send it even before the connection is initialized (e.g. the request that
     *              initializes it); such a request is dropped if its connection closes unsent
     * @param first put it ahead of the requests already queued
     */
    public void send(Q request, boolean force, boolean first) {
        getListener().enqueue(request, force, first);
    }

    /**
     * Synchronized on the client, like stopListener and isTerminated, so only one listener is made
     * even when send and startListener race.
     */
    private synchronized TCPListener<?, ?> getListener() {
        if (listener == null) {
            listener = getTcpListener();
        }
        return listener;
    }

    public abstract class TCPListener<I, O> implements Runnable {
        protected volatile boolean isTerminated;
        protected volatile boolean wait = true;
        protected volatile boolean isConnected;
        protected volatile Socket socket;
        protected volatile I in;
        protected volatile O out;
        /**
         * Requests not sent yet, oldest first. Guarded by itself; it is held while a
         * RequestSender's sendRequests runs.
         */
        protected final List<S> requests = new ArrayList<>();

        /**
         * One scheduler per start, shared by flush and checkPing, so the two never overlap. It is
         * null before the first start, and after stopSchedules its execute is rejected, leaving
         * requests queued.
         */
        private volatile ScheduledExecutorService executor;
        /**
         * 0 while no ping is pending; otherwise the wall-clock millisecond by which a line must
         * arrive.
         */
        private volatile long pingDeadline;
        /**
         * 0 means no quiet period has started; checkPing starts one on its first pass of an
         * initialized connection, so a new connection is not pinged at once.
         */
        private volatile long lastReceived;
        private Thread thread;

        public Context getContext() {
            return context;
        }

        protected abstract S getRequestSender(Q request);

        /**
         * Sends a ping; it should call schedulePingTimeout().
         */
        protected abstract void ping();

        protected void send(Q request) {
            enqueue(request, false, false);
        }

        /**
         * Arms the ping timeout: if nothing is received within the ping period, the socket is
         * closed.
         */
        protected void schedulePingTimeout() {
            // Example: a 20000 ms read timeout gives a 10000 ms period, so a deadline armed at t=0
            // closes the socket at the first check at or after t=10000, unless
            // stopSchedulePingTimeout runs first.
            pingDeadline = System.currentTimeMillis() + getPingPeriod();
        }

        /**
         * Call on every received line: disarms the ping timeout and restarts the quiet period.
         */
        protected void stopSchedulePingTimeout() {
            pingDeadline = 0;
            lastReceived = System.currentTimeMillis();
        }

        /**
         * Closes the current connection; the connection is no longer initialized and its unsent
         * forced requests are dropped.
         */
        protected void closeSocket() {
            // Flags are cleared before the socket is closed, so a running flush loop and later
            // checks stop acting on this connection at once.
            isConnected = false;
            initialized = false;
            pingDeadline = 0;
            lastReceived = 0;
            Socket current = socket;
            if (current != null) {
                try {
                    current.close();
                } catch (IOException e) {
                    Logger.d(TAG, "close: " + e);
                }
            }
            // Unforced requests stay for the next initialized connection. Taking the lock waits
            // for a flush in progress, so the sender being written is not removed under it.
            synchronized (requests) {
                requests.removeIf(request -> request.force);
            }
        }

        /**
         * Called by the subclass when its run ends: closes the socket, stops the ping schedule
         * and, unless the client saves them, drops the unsent requests.
         */
        protected void reset() {
            closeSocket();
            stopSchedules();
            if (!save) {
                synchronized (requests) {
                    requests.clear();
                }
            }
        }

        private synchronized void start() {
            // A call while the thread is alive changes nothing.
            if (thread != null && thread.isAlive()) {
                return;
            }
            isTerminated = false;
            wait = true;
            isConnected = false;
            // A new scheduler is made each start, since a shut-down executor cannot run tasks
            // again. Its daemon thread does not keep the process alive.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread sender = new Thread(runnable, TAG + "-sender");
                sender.setDaemon(true);
                return sender;
            });
            scheduler.scheduleWithFixedDelay(this::checkPing, PING_CHECK_MS, PING_CHECK_MS, TimeUnit.MILLISECONDS);
            executor = scheduler;
            thread = new Thread(() -> {
                try {
                    run();
                } finally {
                    // Shuts the scheduler even when run throws, so checkPing stops once the
                    // listener thread ends.
                    stopSchedules();
                }
            }, TAG);
            thread.setDaemon(true);
            thread.start();
        }

        private void terminate() {
            // isTerminated is set first so checkPing stops acting. Closing the socket makes a read
            // blocked on it throw.
            isTerminated = true;
            wait = false;
            closeSocket();
            stopSchedules();
        }

        private void stopSchedules() {
            ScheduledExecutorService scheduler = executor;
            if (scheduler != null) {
                scheduler.shutdown();
            }
        }

        private void enqueue(Q request, boolean force, boolean first) {
            // Called outside the lock, so the subclass's factory never runs while a flush holds
            // requests.
            S sender = getRequestSender(request);
            sender.force = force;
            synchronized (requests) {
                if (first) {
                    requests.add(0, sender);
                } else {
                    requests.add(sender);
                }
            }
            flushLater();
        }

        /**
         * Sends on the sender thread, off the caller's. Without a running listener the requests
         * stay queued.
         */
        private void flushLater() {
            ScheduledExecutorService scheduler = executor;
            if (scheduler != null) {
                try {
                    scheduler.execute(this::flush);
                } catch (RejectedExecutionException e) {
                    Logger.d(TAG, "not sent now, the listener has stopped");
                }
            }
        }

        private void flush() {
            synchronized (requests) {
                while (isConnected && !requests.isEmpty()) {
                    S head = requests.get(0);
                    // The order is strict: an unforced head blocks everything behind it until
                    // setInitialized. E.g. with [A unforced, B forced], nothing is sent before
                    // then unless B was queued with first.
                    if (!initialized && !head.force) {
                        break;
                    }
                    head.sendRequests(head.request);
                    // Success removes the head; breaking here keeps the loop from retrying a
                    // failed write forever.
                    if (!requests.isEmpty() && requests.get(0) == head) {
                        // not written: it stays queued
                        break;
                    }
                }
            }
        }

        private void checkPing() {
            try {
                // Nothing is pinged or timed out before setInitialized, so the initializing
                // exchange never meets a ping deadline.
                if (!isConnected || !initialized || isTerminated) {
                    return;
                }
                long now = System.currentTimeMillis();
                // Example with a 30000 ms period: a pending deadline closes the socket once
                // passed; with none and lastReceived 0, the quiet period starts now; otherwise
                // ping() runs once 30000 ms pass with nothing received. If ping() arms no
                // deadline, it runs again on every check.
                if (pingDeadline > 0) {
                    if (now >= pingDeadline) {
                        Logger.d(TAG, "ping timed out");
                        closeSocket();
                    }
                } else if (lastReceived == 0) {
                    lastReceived = now;
                } else if (now - lastReceived >= getPingPeriod()) {
                    ping();
                }
            } catch (RuntimeException e) {
                Logger.e(e);
            }
        }

        private long getPingPeriod() {
            try {
                Socket current = socket;
                int readTimeout = current != null ? current.getSoTimeout() : 0;
                // Half the read timeout, so the ping goes out before a quiet socket's read times
                // out; e.g. 45000 ms gives 22500.
                return readTimeout > 0 ? readTimeout / 2 : DEFAULT_PING_PERIOD_MS;
            } catch (SocketException e) {
                return DEFAULT_PING_PERIOD_MS;
            }
        }

        public abstract class RequestSender {
            final Q request;
            boolean force;

            protected RequestSender(Q request) {
                this.request = request;
            }

            /**
             * Writes the request; on success it must remove itself, the head, from requests.
             */
            protected abstract void sendRequests(Q request);
        }
    }
}
