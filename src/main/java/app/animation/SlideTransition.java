/*
 * Reads a start and an end slide offset from dimension resources in the constructor, after the
 * ViewTransition base has resolved timing for the view.
 */
package app.animation;

import android.content.res.Resources;
import android.view.View;

import app.theme.Dimens;

public class SlideTransition extends ViewTransition<View> {

    private final float startOffset;
    private final float endOffset;

    public SlideTransition(View view) {
        super(view);

        Resources resources = view.getResources();
        startOffset = resources.getDimension(Dimens.slideStartOffset);
        endOffset = resources.getDimension(Dimens.slideEndOffset);
    }
}
