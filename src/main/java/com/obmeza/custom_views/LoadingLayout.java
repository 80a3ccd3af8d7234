/*
 * Builds its whole layout in code: a translucent backdrop and one wrap-content spinner.
 */
package com.obmeza.custom_views;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obmeza.R;

/**
 * Full-screen overlay with a progress spinner in its centre, shown while work is under way.
 */
public class LoadingLayout extends ConstraintLayout {

    public LoadingLayout(Context context) {
        super(context);
        setBackgroundColor(context.getColor(R.color.transparentBlack));

        ProgressBar spinner = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Constraining all four edges to the parent centres the wrap-content spinner on both axes.
        // Dropping one edge of a pair would leave it against the other edge.
        params.topToTop = LayoutParams.PARENT_ID;
        params.bottomToBottom = LayoutParams.PARENT_ID;
        params.startToStart = LayoutParams.PARENT_ID;
        params.endToEnd = LayoutParams.PARENT_ID;
        addView(spinner, params);
    }
}
