package app.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain container view that lays its children out as a FrameLayout does.
 */
public class ContainerView extends FrameLayout {
    public ContainerView(Context context) {
        super(context);
    }
}
