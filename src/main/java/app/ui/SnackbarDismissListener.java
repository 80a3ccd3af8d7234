package app.ui;

import android.view.View;

/**
 * Dismisses whatever snackbar the activity holds at click time, which may not be the one this
 * listener was attached to.
 */
class SnackbarDismissListener implements View.OnClickListener {
    final BaseActivity activity;

    SnackbarDismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        i2.c_2.A(view);
        try {
            BaseActivity.getSnackbar(activity).x();
            i2.c_2.B();
            return;
        } catch (Throwable e) {
            i2.c_2.B();
            throw e;
        }
    }
}
