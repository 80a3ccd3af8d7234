/*
 * Re-exports four Material Components theme attribute ids as int constants. They are attribute
 * ids, so callers only get an easing or duration value by resolving them against the current
 * theme.
 */
package app.theme;

/**
 * Material Components' motion theme attributes read by the view transitions.
 */
public final class ThemeAttrs {
    public static final int motionEasing = com.google.android.material.R.attr.motionEasingStandard;
    public static final int motionDurationLong = com.google.android.material.R.attr.motionDurationLong1;
    public static final int motionDurationMedium = com.google.android.material.R.attr.motionDurationMedium1;
    public static final int motionDurationShort = com.google.android.material.R.attr.motionDurationShort1;
}
