/*
 * Keeps a client's connection callbacks and, for each key, a list of answer listeners, and fans an
 * answered event out to them. A key's list is made on its first add and is copy-on-write inside a
 * concurrent map, so notifyOnAnswered can iterate it on the listener thread while other threads
 * add or clear listeners. A pass that is already running does not see such changes. Every listener
 * gets its own new Answer.
 */
package com.prilevel.androidtools.network;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Callbacks of a TCPClient: its connection actions, and listeners of answered events keyed by T
 * (e.g. the protocol name).
 */
public class SocketClientInterfaces<T> {

    public interface SocketClientActions {
        void onConnected();

        void onPositiveResult();

        void onNegativeResult(int status);
    }

    public interface OnSocketClientAnswered<A> {
        /**
         * Runs on the thread that notified (the client's listener thread).
         */
        void showResultsInBackground(Answer<A> answer);

        /**
         * Runs afterwards on the main thread.
         */
        void showResults(Answer<A> answer);
    }

    /**
     * What the listeners of an answered event receive; the events notified so far carry no data.
     */
    public static class Answer<A> {
    }

    /**
     * Volatile, so a value set on one thread is seen by the client's listener thread without
     * locking.
     */
    private volatile SocketClientActions socketClientActions;
    private final Map<T, List<OnSocketClientAnswered<?>>> onAnswered = new ConcurrentHashMap<>();

    public void setSocketClientActions(SocketClientActions socketClientActions) {
        this.socketClientActions = socketClientActions;
    }

    public SocketClientActions getSocketClientActions() {
        return socketClientActions;
    }

    /**
     * Adds the listener ahead of those already added for the key, so it is notified first.
     */
    public void addOnAnsweredFront(T key, OnSocketClientAnswered<?> listener) {
        onAnswered.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(0, listener);
    }

    public void clearOnAnswered(T key) {
        onAnswered.remove(key);
    }

    /**
     * Calls showResultsInBackground of each listener of the key on this thread, then posts its
     * showResults to the main thread.
     */
    public void notifyOnAnswered(T key) {
        List<OnSocketClientAnswered<?>> listeners = onAnswered.get(key);
        if (listeners != null) {
            for (OnSocketClientAnswered<?> listener : listeners) {
                notifyListener(listener);
            }
        }
    }

    private <A> void notifyListener(OnSocketClientAnswered<A> listener) {
        Answer<A> answer = new Answer<>();
        listener.showResultsInBackground(answer);
        // This is posted only after showResultsInBackground returns. If that call throws, nothing
        // is posted and the key's remaining listeners are skipped.
        new Handler(Looper.getMainLooper()).post(() -> listener.showResults(answer));
    }
}
