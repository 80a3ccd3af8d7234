/*
 * Turns theme attributes into animation settings. resolveInterpolator accepts a CSS-like string
 * with two forms, "cubic-bezier(...)" or "path(...)", and otherwise falls back to an interpolator
 * resource. It throws when an attribute is set but matches none of these. resolveDuration accepts
 * only integer-typed values. Both methods return the caller's default when the theme does not
 * resolve the attribute at all.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;

import androidx.core.graphics.PathParser;
import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * Reads motion settings from the theme, falling back to the given default when the theme does not
 * set the attribute.
 */
public final class MotionAttributes {
    private static final String CUBIC_BEZIER = "cubic-bezier";
    private static final String PATH = "path";

    private MotionAttributes() {
    }

    /**
     * The easing is a "cubic-bezier(x1, y1, x2, y2)" or "path(data)" string, or else an
     * interpolator resource.
     */
    public static TimeInterpolator resolveInterpolator(Context context, int attr, TimeInterpolator defaultInterpolator) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, references are followed to their final value; false means
        // the theme does not set the attribute.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultInterpolator;
        }
        // A value that is not a string becomes "", which fails both function checks and leaves
        // only the resource branch.
        String easing = value.type == TypedValue.TYPE_STRING ? String.valueOf(value.string) : "";
        if (isFunction(easing, CUBIC_BEZIER)) {
            // For example, "cubic-bezier(0.4, 0, 0.2, 1)" yields "0.4, 0, 0.2, 1", which splits
            // into four parts that are trimmed and parsed as 0.4, 0, 0.2 and 1.
            String[] points = arguments(easing, CUBIC_BEZIER).split(",");
            if (points.length != 4) {
                throw new IllegalArgumentException("A cubic-bezier easing needs 4 control points, got: " + easing);
            }
            // A part that is not a number makes Float.parseFloat throw NumberFormatException.
            return PathInterpolatorCompat.create(point(points[0]), point(points[1]), point(points[2]), point(points[3]));
        }
        if (isFunction(easing, PATH)) {
            return PathInterpolatorCompat.create(PathParser.createPathFromPathData(arguments(easing, PATH)));
        }
        // A non-zero resourceId means the attribute pointed at a resource, such as an interpolator
        // XML file, which AnimationUtils inflates.
        if (value.resourceId != 0) {
            return AnimationUtils.loadInterpolator(context, value.resourceId);
        }
        throw new IllegalArgumentException("Invalid motion easing: " + easing);
    }

    /**
     * The duration must be an integer attribute; any other type gives the default.
     */
    public static int resolveDuration(Context context, int attr, int defaultDuration) {
        TypedValue value = new TypedValue();
        // The integer range includes decimal and hex values, as well as boolean and color types;
        // value.data holds the raw int for all of them.
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
            return value.data;
        }
        return defaultDuration;
    }

    private static boolean isFunction(String easing, String name) {
        return easing.startsWith(name + "(") && easing.endsWith(")");
    }

    private static String arguments(String easing, String name) {
        // For example, "path(M 0,0 L 1,1)" with name "path" gives substring(5, length - 1), which
        // is "M 0,0 L 1,1".
        return easing.substring(name.length() + 1, easing.length() - 1);
    }

    private static float point(String text) {
        return Float.parseFloat(text.trim());
    }
}
