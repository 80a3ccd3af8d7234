/*
 * Immutable point given as seconds and nanos, created through TimestampBuilder and held by
 * Checkpoint; ProtoField tags 1 and 2 go to seconds and nanos.
 */
package app.model;

import app.encoding.ProtoField;

public final class Timestamp {

    private final long seconds;
    private final long nanos;

    /**
     * Seconds and nanos are both 0.
     */
    private static final Timestamp DEFAULT_INSTANCE = newBuilder().build();

    /**
     * Values are kept as given; a nanos of -1 stays -1 rather than borrowing a second.
     */
    Timestamp(final long seconds, final long nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    public static TimestampBuilder newBuilder() {
        return new TimestampBuilder();
    }

    @ProtoField(tag = 2)
    public long getNanos() {
        return nanos;
    }

    @ProtoField(tag = 1)
    public long getSeconds() {
        return seconds;
    }

    public static final class TimestampBuilder {

        private long seconds = 0;
        private long nanos = 0;

        TimestampBuilder() {
        }

        /**
         * Copies two primitives, so later setter calls leave already built Timestamps unchanged.
         */
        public Timestamp build() {
            return new Timestamp(seconds, nanos);
        }

        public TimestampBuilder setSeconds(final long seconds) {
            this.seconds = seconds;
            return this;
        }

        public TimestampBuilder setNanos(final long nanos) {
            this.nanos = nanos;
            return this;
        }
    }
}
