/*
 * Base for transitions on a single view: the constructor reads an easing and three durations from
 * the view's theme through MotionAttributes once, so subclasses get them as final fields.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.theme.ThemeAttrs;

public abstract class ViewTransition<V extends View> {

    /**
     * Held for subclasses; the context used for every theme lookup below comes from this view.
     */
    protected final V view;

    protected final int shortDuration;
    protected final int mediumDuration;
    protected final int longDuration;
    private final TimeInterpolator interpolator;

    public ViewTransition(V view) {
        this.view = view;

        Context context = view.getContext();

        // The third argument is a cubic Bezier with control points (0,0) and (0,1), which starts
        // fast and eases into a slow finish.
        interpolator = MotionAttributes.resolveInterpolator(context, ThemeAttrs.motionEasing,
                PathInterpolatorCompat.create(0F, 0F, 0F, 1F));
        longDuration = MotionAttributes.resolveDuration(context, ThemeAttrs.motionDurationLong, 300);
        mediumDuration = MotionAttributes.resolveDuration(context, ThemeAttrs.motionDurationMedium, 150);
        shortDuration = MotionAttributes.resolveDuration(context, ThemeAttrs.motionDurationShort, 100);
    }
}
