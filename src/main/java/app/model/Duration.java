/*
 * Immutable pair of seconds and nanos, built through DurationBuilder, with seconds as ProtoField 1
 * and nanos as 2.
 */
package app.model;

import app.encoding.ProtoField;

public final class Duration {

    private final long seconds;
    private final long nanos;

    /**
     * Both fields are zero, from the builder defaults.
     */
    private static final Duration DEFAULT_INSTANCE = newBuilder().build();

    /**
     * There is no range check and no carry between the fields: seconds 1 with nanos 1500000000 is
     * stored exactly so, not as 2 and 500000000.
     */
    Duration(final long seconds, final long nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    public static DurationBuilder newBuilder() {
        return new DurationBuilder();
    }

    @ProtoField(tag = 2)
    public long getNanos() {
        return nanos;
    }

    @ProtoField(tag = 1)
    public long getSeconds() {
        return seconds;
    }

    public static final class DurationBuilder {

        private long seconds = 0;
        private long nanos = 0;

        DurationBuilder() {
        }

        /**
         * The builder can be reused; each build snapshots the two current values.
         */
        public Duration build() {
            return new Duration(seconds, nanos);
        }

        public DurationBuilder setNanos(final long nanos) {
            this.nanos = nanos;
            return this;
        }

        public DurationBuilder setSeconds(final long seconds) {
            this.seconds = seconds;
            return this;
        }
    }
}
