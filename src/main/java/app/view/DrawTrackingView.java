package app.view;

import android.content.Context;
import android.graphics.Canvas;

/**
 * With an empty dispatchDraw, no child view is ever painted here.
 */
public final class DrawTrackingView extends ContainerView {
   public DrawTrackingView(Context context) {
      super(context);
   }

   // Children are not drawn through the normal dispatch
   @Override
   protected void dispatchDraw(Canvas canvas) {
   }
}
