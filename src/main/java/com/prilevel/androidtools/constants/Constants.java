/*
 * The shared generator wraps one AtomicInteger that starts at 0 and is incremented before it is
 * returned. The first id is therefore 1, and concurrent callers get distinct ids.
 */
package com.prilevel.androidtools.constants;

import java.util.concurrent.atomic.AtomicInteger;

public class Constants {
    /**
     * Hands out distinct small ids (1, 2, 3, ...), e.g. for activity request codes, which must fit
     * in 16 bits.
     */
    public static final IdGenerator ID_GENERATOR = new IdGenerator();

    public static class IdGenerator {
        private final AtomicInteger lastId = new AtomicInteger();

        public int getId() {
            return lastId.incrementAndGet();
        }
    }
}
