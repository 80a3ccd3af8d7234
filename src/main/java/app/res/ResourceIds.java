/*
 * Holds one compile-time int resource id constant.
 */
package app.res;

public final class ResourceIds {
   public static final int resId = 2131362462;
}
