/*
 * Immutable entry holding a name and a count, made only through ItemBuilder, whose fields start as
 * an empty name and zero count. Each getter carries its protobuf tag in a ProtoField annotation,
 * so the tag comes from the annotation, not from the order the getters are declared in.
 */
package app.model;

import app.encoding.ProtoField;

/**
 * One entry of a Batch: a name under tag 1 and a count under tag 2.
 */
public final class Item {

    private final String name;
    private final long count;

    /**
     * Built from the builder defaults, so it holds an empty name and count 0.
     */
    private static final Item DEFAULT_INSTANCE = newBuilder().build();

    Item(final String name, final long count) {
        this.name = name;
        this.count = count;
    }

    public static ItemBuilder newBuilder() {
        return new ItemBuilder();
    }

    @ProtoField(tag = 2)
    public long getCount() {
        return count;
    }

    @ProtoField(tag = 1)
    public String getName() {
        return name;
    }

    public static final class ItemBuilder {

        private String name = "";
        private long count = 0;

        ItemBuilder() {
        }

        /**
         * Each call makes a new Item from the builder's current values, so one builder can be
         * changed and built again.
         */
        public Item build() {
            return new Item(name, count);
        }

        public ItemBuilder setCount(final long count) {
            this.count = count;
            return this;
        }

        public ItemBuilder setName(final String name) {
            this.name = name;
            return this;
        }
    }
}
