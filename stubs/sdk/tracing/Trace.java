// Stand-in for Dynatrace user-action tracing (not served by any registry): names the running click or menu action and logs it with its duration at exit.
package tracing;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

public final class Trace {
    private static final String TAG = "Dynatrace";

    private static String action;
    private static long startMillis;

    private Trace() {
    }

    public static void onClickEnter(View view) {
        enter("click " + viewName(view));
    }

    public static void onClickExit() {
        exit();
    }

    public static void onMenuItemEnter(MenuItem item) {
        enter("menu " + item.getTitle());
    }

    public static void onMenuItemExit() {
        exit();
    }

    private static String viewName(View view) {
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // Ids made at run time have no entry name.
            }
        }
        return view.getClass().getSimpleName();
    }

    private static synchronized void enter(String name) {
        action = name;
        startMillis = SystemClock.elapsedRealtime();
        Log.d(TAG, "enter " + name);
    }

    private static synchronized void exit() {
        if (action != null) {
            Log.d(TAG, "exit " + action + " " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
            action = null;
        }
    }
}
