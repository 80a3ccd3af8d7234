/*
 * Shared base for the app's screens. onCreate sets up the status bar, a secure window, the recents
 * icon, the orientation and a hidden full-screen loading overlay. onStart attaches that overlay to
 * the view with id container and starts a Branch session that may record a tracking tag.
 * Subclasses need such a container by onStart, because the overlay, toasts and snackbars all work
 * on it. The snackbar field is shared with SnackbarDismissListener through getSnackbar.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obmeza.R;
import com.obmeza.custom_views.LoadingLayout;

import app.prefs.AppPreferences;

import org.json.JSONArray;

/**
 * Base class for activities
 */
public abstract class BaseActivity extends AppCompatActivity implements JsonHolder {
    /**
     * Holds only the most recent snackbar. showSnackbar replaces it, and both dismissSnackbar and
     * the DISMISS action act on whichever one is held.
     */
    private Snackbar snackbar;
    LoadingLayout loadingLayout;
    public FirebaseAnalytics analytics;
    ViewGroup contentView;
    /**
     * Static, so one value is shared by every activity. It stays empty until a Branch callback in
     * onStart overwrites it with the first tag containing tid.
     */
    public static String trackingId = "";
    /**
     * Package-level accessor that lets SnackbarDismissListener reach the private field of the
     * activity it was built with.
     */
    static Snackbar getSnackbar(BaseActivity activity) {
        return activity.snackbar;
    }

    /**
     * Only stored and read through setBusy and isBusy; nothing here acts on it.
     */
    boolean busy = false;


    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap, so a 48x48 drawable
     * gives a 48x48 bitmap. onCreate uses it for the recents icon.
     */
    public static Bitmap loadBitmap(Context context, int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);


        return bitmap;
    }

    public void clearSessionFlag() {
        AppPreferences.getInstance().setBiometricAuthentication(false);
    }

    public void showToast(String message) {
        Toast toast = new Toast(this);
        // Reuses the snackbar layout as a custom toast view. contentView is passed only for layout
        // params, and it is null before onStart.
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_custom_snackbar, contentView, false);
        TextView textView = layout.findViewById(R.id.message);
        textView.setText(message);

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        // Set up status bar
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        // The light status bar flag draws status bar icons dark to suit the colour set above.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Loading overlay covering the whole screen
        loadingLayout = new LoadingLayout(this);
        // Built here but not attached; onStart adds it to the container once that view exists.
        ViewGroup.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        loadingLayout.setLayoutParams(params);
        loadingLayout.setFitsSystemWindows(true);
        loadingLayout.setVisibility(View.GONE);

        Bitmap icon = loadBitmap(this, R.drawable.zlogo);
        // Sets the label, icon and colour shown for this task in the recent apps list.
        ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getString(R.string.app_name), icon, getColor(R.color.colorPrimary));
        setTaskDescription(taskDescription);
        // FLAG_SECURE blocks screenshots and keeps the window content out of non-secure displays,
        // including recents thumbnails.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

       // A value of exactly TABLET lets the screen follow the sensor in any orientation; any other
       // value locks portrait.
       if(getString(R.string.isTablet).equals("TABLET")) {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
       } else {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       }

    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Dismiss any snackbar currently displayed
     */
    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Show a spinner display while some other work is being done
     */
    public void showLoading() {
        // Use runOnUiThread to ensure UI operations are on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                // bringToFront moves the overlay to the last child, so it draws above views that
                // the subclass added after it.
                loadingLayout.bringToFront();
                // The listener consumes taps on the overlay, so the views underneath cannot be
                // clicked while loading.
                loadingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracing.Trace.onClickEnter(v);
                        try {
                            // Prevent clicks by consuming the event
                            tracing.Trace.onClickExit();
                            return;
                        } catch (Throwable e) {
                            tracing.Trace.onClickExit();
                            throw e;
                        }
                    }
                });
            }
        });
    }

    /**
     * Hide loading spinner, restoring the display
     */
    public void hideLoading() {
        // Use runOnUiThread to ensure UI operations are on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    public void showSnackbarOnUiThread(final String message, final View contentView) {
        // showSnackbar is private and touches views, so callers on other threads go through here.
        runOnUiThread(() -> showSnackbar(message, contentView));
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Show a notice with the indicated message and a "dismiss" button
     * @param message the message to display
     */
    private void showSnackbar(final String message, View contentView) {
        // This runs on the UI thread, so hideLoading's runOnUiThread executes at once and the
        // overlay is gone before the notice appears.
        hideLoading();

        String rightText = "DISMISS";

        // LENGTH_INDEFINITE keeps the notice up until the DISMISS action or dismissSnackbar. A
        // null message falls back to the generic error string.
        snackbar = Snackbar.make(contentView, message != null ? message :
                this.getString(R.string.something_went_wrong_unable_to_complete_request), Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorError, null));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setAction(rightText, new SnackbarDismissListener(this));

        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         // Any exception from normal touch dispatch is swallowed and the event is reported as
         // handled, so it does not propagate out of the activity.
         try {
            return super.dispatchTouchEvent(ev);
        }
         catch(Exception ex) {
            return true;
         }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Looked up on every start, so the layout must already be set and must contain a view with
        // id container.
        contentView = findViewById(R.id.container);

        // onStart runs on each return to the foreground. This parent check keeps the overlay from
        // being added twice, which addView would reject with an exception.
        if (loadingLayout.getParent() == null) {
            contentView.addView(loadingLayout); // Add on top of everything
        }
        // Starts a Branch session with the launching intent's data; the callback may fill
        // trackingId from the referral tags.
        io.branch.referral.Branch
                .sessionBuilder(this)
                .withCallback((referringParams, error) -> {
                    if (error != null) {
                        // A failed init leaves trackingId as it is.
                    } else {
                        if (referringParams == null) {
                            return;
                        }

                        // Safe extraction of "~tags" from referringParams
                        JSONArray jsonArray = referringParams.optJSONArray("~tags");
                        // optJSONArray returns null when ~tags is missing or is not an array, and
                        // the loop is then skipped.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String tag = jsonArray.optString(i);
                                // Matching is by substring and the loop stops at the first hit, so
                                // tags [promo, tid_42] set trackingId to tid_42.
                                if (tag != null && tag.contains("tid")) {
                                    System.out.println(tag);
                                    trackingId = tag;
                                    break;  // Exit loop once the desired tag is found
                                }
                            }
                        }
                    }
                })
                // Pass the activity's intent data to the Branch SDK
                .withData(getIntent().getData())
                .init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
