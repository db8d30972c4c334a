/*
 * Writes debug, warning and error lines to the Android log, all under one shared tag so the
 * tracker's output can be filtered together.
 */
package ads.placement;

import android.util.Log;

/**
 * Log of the attribution tracker.
 */
public final class Logger {
    private static final String TAG = "Attribution";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable tr) {
        Log.e(TAG, message, tr);
    }
}
