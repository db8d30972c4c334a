package ads.placement;

import android.util.Log;

/**
 * Debug log of the theme plug-in.
 */
public final class SkinLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }
}
