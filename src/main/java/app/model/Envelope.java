/*
 * Top-level message holding an optional Duration, a list of Batches, an optional Checkpoint and a
 * description, tagged 1 to 4 as ProtoFields, and turned into bytes by passing the whole object to
 * ProtoEncoder. Instances come only from EnvelopeBuilder, whose build takes a snapshot of the
 * batch list.
 */
package app.model;

import app.encoding.ProtoField;
import app.transport.ProtoEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Envelope {

    private final Duration duration;
    private final List<Batch> batches;
    private final Checkpoint checkpoint;
    private final String description;

    /**
     * Has null duration and checkpoint, no batches and an empty description.
     */
    private static final Envelope DEFAULT_INSTANCE = newBuilder().build();

    Envelope(final Duration duration, final List<Batch> batches, final Checkpoint checkpoint, final String description) {
        this.duration = duration;
        this.batches = batches;
        this.checkpoint = checkpoint;
        this.description = description;
    }

    /**
     * Encoding is left entirely to ProtoEncoder.encode; this class holds no byte logic of its own.
     */
    public byte[] toByteArray() {
        return ProtoEncoder.encode(this);
    }

    public static EnvelopeBuilder newBuilder() {
        return new EnvelopeBuilder();
    }

    @ProtoField(tag = 4)
    public String getDescription() {
        return description;
    }

    /**
     * May be null, because the builder's checkpoint starts null and setCheckpoint accepts null.
     */
    @ProtoField(tag = 3)
    public Checkpoint getCheckpoint() {
        return checkpoint;
    }

    @ProtoField(tag = 2)
    public List<Batch> getBatches() {
        return batches;
    }

    /**
     * May be null under the same rule as the checkpoint.
     */
    @ProtoField(tag = 1)
    public Duration getDuration() {
        return duration;
    }

    public static final class EnvelopeBuilder {

        /**
         * Duration and checkpoint stay null unless they are set.
         */
        private Duration duration = null;
        private List<Batch> batches = new ArrayList<>();
        private Checkpoint checkpoint = null;
        private String description = "";

        EnvelopeBuilder() {
        }

        /**
         * Appends one Batch to the builder's list: add A, build, add B and build again, and the
         * two envelopes hold [A] and then [A, B].
         */
        public EnvelopeBuilder addBatch(final Batch batches) {
            this.batches.add(batches);
            return this;
        }

        public Envelope build() {
            // Copies the builder's list, so batches added after build do not appear in envelopes
            // already built.
            return new Envelope(duration, Collections.unmodifiableList(new ArrayList<>(batches)), checkpoint, description);
        }

        public EnvelopeBuilder setDescription(final String description) {
            this.description = description;
            return this;
        }

        public EnvelopeBuilder setCheckpoint(final Checkpoint checkpoint) {
            this.checkpoint = checkpoint;
            return this;
        }

        public EnvelopeBuilder setDuration(final Duration duration) {
            this.duration = duration;
            return this;
        }
    }
}
