/*
 * Forwards an error and its throwable to Android's Log.e.
 */
package logging;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
