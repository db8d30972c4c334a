/*
 * One process-wide instance holds two kinds of state: an in-memory concurrent property map, and
 * string and long accessors over the SharedPreferences file named by PrefStore.PREFS_NAME. The
 * accessors read the stored context, so the getInstance that takes a context must have run before
 * any of them. The property map needs no context.
 */
package ads.placement;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attribution tracker's properties in memory, and the ad preferences (policy, show times) in
 * PrefStore's file.
 */
public final class AppPrefs {
    private static final AppPrefs instance = new AppPrefs();
    public final Map<String, Object> properties = new ConcurrentHashMap<>();
    private Context context;

    public static AppPrefs getInstance() {
        return instance;
    }

    /**
     * Each call replaces the stored context with the application context, so the instance never
     * keeps an activity.
     */
    public static AppPrefs getInstance(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    public Object get(String key) {
        return properties.get(key);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PrefStore.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        prefs().edit().putString(key, value).apply();
    }

    public long getLong(String key) {
        // A key never stored reads as 0.
        return prefs().getLong(key, 0);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
