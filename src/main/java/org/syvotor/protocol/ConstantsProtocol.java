/*
 * Defines order status codes as bit-flag values.
 */
package org.syvotor.protocol;

public class ConstantsProtocol {

    public enum ORDER_STATUS{
        ERROR(-1),
        ORDER_NEW(0),
        ORDER_CANCELED(1),
        ORDER_IN_PROGRESS(2),
        ORDER_DONE(25),
        CLIENT_BOARDED(7),
        CLIENT_RELEASED(8),
        ENCOURAGE_1(9),
        ENCOURAGE_2(10),
        ENCOURAGE_3(11),
        CANCELED_BY_DRIVER(12);

        private final long value;

        public long getValue() {
            return value;
        }

        /**
         * A non-negative argument becomes a single bit, 2^value, so ORDER_DONE(25) is 33554432 and
         * CLIENT_BOARDED(7) is 128. A negative one, such as ERROR(-1), is kept as is.
         */
        ORDER_STATUS(int value) {
            if (value >= 0) {
                this.value = (long) Math.pow(2, value);
            }
            else
                this.value = value;
        }
    }
}
