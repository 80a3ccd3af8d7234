/*
 * Reads three fade distances from dimension resources once, in the constructor, alongside the
 * timing state that ViewTransition resolves for the same view.
 */
package app.animation;

import android.content.res.Resources;
import android.view.View;

import app.theme.Dimens;

public class FadeTransition extends ViewTransition<View> {

    private final float startDistance;
    private final float endDistance;
    private final float middleDistance;

    public FadeTransition(View view) {
        super(view);

        Resources resources = view.getResources();
        // getDimension returns pixels for the view's display metrics as an unrounded float.
        startDistance = resources.getDimension(Dimens.fadeStartDistance);
        endDistance = resources.getDimension(Dimens.fadeEndDistance);
        middleDistance = resources.getDimension(Dimens.fadeMiddleDistance);
    }
}
