/*
 * Saves string values in the private SharedPreferences file broadcast_data, so the referrer
 * survives app restarts. get returns null for a key that was never put.
 */
package ads.placement;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent store of what the broadcast receiver was given.
 */
public final class DataStore {
    private final SharedPreferences prefs;

    public DataStore(Context context) {
        prefs = context.getSharedPreferences("broadcast_data", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        // apply saves in the background, and later gets in this process see the value at once.
        prefs.edit().putString(key, value).apply();
    }
}
