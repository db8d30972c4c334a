/*
 * A thread-safe in-memory string map that Broadcasts fills from DataStore. It ignores the context
 * it is given and starts empty in each process.
 */
package ads.placement;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory copy of the DataStore values for this process.
 */
public final class DataCache {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public DataCache(Context context) {
    }

    public String get(String key) {
        // Returns null for a key that was never put.
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
