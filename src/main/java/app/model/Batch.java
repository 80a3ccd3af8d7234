/*
 * Immutable named group of Items, made only through BatchBuilder because the constructor is
 * package-private; ProtoField tags put name at 1 and items at 2.
 */
package app.model;

import app.encoding.ProtoField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Batch {

    private final String name;
    private final List<Item> items;

    /**
     * Built from the builder defaults: an empty name and an empty list.
     */
    private static final Batch DEFAULT_INSTANCE = newBuilder().build();

    Batch(final String name, final List<Item> items) {
        this.name = name;
        this.items = items;
    }

    public static BatchBuilder newBuilder() {
        return new BatchBuilder();
    }

    @ProtoField(tag = 2)
    public List<Item> getItems() {
        return items;
    }

    @ProtoField(tag = 1)
    public String getName() {
        return name;
    }

    public static final class BatchBuilder {

        private String name = "";
        private List<Item> items = new ArrayList<>();

        BatchBuilder() {
        }

        public Batch build() {
            // Wraps the builder's list without copying it, so later changes to a list passed to
            // setItems show through the built Batch; a null list throws NullPointerException here.
            return new Batch(name, Collections.unmodifiableList(items));
        }

        public BatchBuilder setItems(final List<Item> items) {
            this.items = items;
            return this;
        }

        public BatchBuilder setName(final String name) {
            this.name = name;
            return this;
        }
    }
}
