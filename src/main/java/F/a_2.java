package F;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain container view that lays its children out as a FrameLayout does.
 */
public class a_2 extends FrameLayout {
    public a_2(Context context) {
        super(context);
    }
}
