/*
 * Dialog that lets a listener intercept the back key before the default handling runs.
 */
package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

public class BackAwareDialog extends AppCompatDialog {

    public BackAwareDialog(Context context)
    {
        super(context);
    }

    BackListener listener;

    public interface BackListener{
        // return true to stop processing i.e. dialog not dismissed
        public boolean onBack();
    }

    public void setBackListener(BackListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        // With no listener, or one returning false, the press falls through to the default
        // AppCompatDialog handling.
        if (listener != null && listener.onBack()) {
            return;
        }
        super.onBackPressed();
    }
}
