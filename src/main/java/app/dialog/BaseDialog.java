/*
 * Base for dialogs that act as their own click listener. Subclasses build the dialog; showAndSize
 * then shows it only for an Activity that is neither finishing nor destroyed, and stretches its
 * window to the full display size.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

public abstract class BaseDialog implements View.OnClickListener {
    protected Context context;
    public AppCompatDialog dialog;
    /**
     * Display size recorded at the last successful showAndSize; both stay zero until then, and
     * getHeight returns that value.
     */
    private int dialogWidth;
    private int dialogHeight;

    public BaseDialog(Context context) {
        this.context = context;
    }

    protected int getHeight() {
        return dialogHeight;
    }

    public void showAndSize() {
        // A non-Activity context never shows the dialog.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;

            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                dialogWidth = displayMetrics.widthPixels;
                dialogHeight = displayMetrics.heightPixels;
                dialog.getWindow().setLayout(dialogWidth, dialogHeight);
            }
        }
    }
}
