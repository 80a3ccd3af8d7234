/*
 * Immutable holder of one Timestamp, tagged as ProtoField 1, created through CheckpointBuilder.
 */
package app.model;

import app.encoding.ProtoField;

public final class Checkpoint {

    private final Timestamp timestamp;

    /**
     * Has a null timestamp, because the builder starts with none.
     */
    private static final Checkpoint DEFAULT_INSTANCE = newBuilder().build();

    Checkpoint(final Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public static CheckpointBuilder newBuilder() {
        return new CheckpointBuilder();
    }

    @ProtoField(tag = 1)
    public Timestamp getTimestamp() {
        return timestamp;
    }

    public static final class CheckpointBuilder {

        private Timestamp timestamp = null;

        CheckpointBuilder() {
        }

        public Checkpoint build() {
            return new Checkpoint(timestamp);
        }

        public CheckpointBuilder setTimestamp(final Timestamp timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}
