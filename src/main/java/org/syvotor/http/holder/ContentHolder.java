/*
 * Generic wrapper with no setter; content stays null until it is filled from the reply.
 */
package org.syvotor.http.holder;

/**
 * The "content" object of a reply's data.
 */
public class ContentHolder<T> {

    private T content;

    public T getContent() {
        return content;
    }
}
