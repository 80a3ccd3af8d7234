/*
 * Holds VIEW_ID as a compile-time constant, so classes using it inline its value when compiled.
 */
package app.resources;

public final class ResourceIds {
    public static final int VIEW_ID = 2131362465;
}
