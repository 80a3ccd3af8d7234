/*
 * Re-exports five dimension resource ids from the app's generated R class as int constants. Each
 * holds a resource id, not a size, so callers still resolve it through Resources to get pixels.
 */
package app.theme;

/**
 * Dimension resources of the view transitions (res/values/motion.xml).
 */
public final class Dimens {
    public static final int fadeStartDistance = com.obmeza.R.dimen.fade_start_distance;
    public static final int fadeEndDistance = com.obmeza.R.dimen.fade_end_distance;
    public static final int fadeMiddleDistance = com.obmeza.R.dimen.fade_middle_distance;
    public static final int slideStartOffset = com.obmeza.R.dimen.slide_start_offset;
    public static final int slideEndOffset = com.obmeza.R.dimen.slide_end_offset;
}
