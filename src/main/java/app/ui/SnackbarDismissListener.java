/*
 * Dismiss action for BaseActivity's error snackbar; a click dismisses whichever snackbar the
 * activity holds at that moment.
 */
package app.ui;

import android.view.View;

class SnackbarDismissListener implements View.OnClickListener {
    final BaseActivity activity;

    SnackbarDismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // onClickExit is called on both the normal path and the throwing path, keeping enter and
        // exit paired.
        tracing.Trace.onClickEnter(view);
        try {
            BaseActivity.getSnackbar(activity).dismiss();
            tracing.Trace.onClickExit();
            return;
        } catch (Throwable e) {
            tracing.Trace.onClickExit();
            throw e;
        }
    }
}
