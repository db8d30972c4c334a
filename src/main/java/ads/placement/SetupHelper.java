/*
 * Wraps the shared ad preferences file with typed getters and setters. The wrapper is created from
 * the application context on first use or by an explicit init. Its nested adapter turns the
 * platform's change callback into PrefChange objects carrying the key and its current value.
 */
package ads.placement;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenralix.theme.APP;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences used by event reporting, in PrefStore's file. Listeners registered on prefs are
 * told of each change as a PrefChange.
 */
public final class SetupHelper {
    private static SetupHelper instance;
    public final SharedPreferences prefs;
    /**
     * Maps an object of the caller's choosing to its PrefsChangeListener adapter.
     */
    public final Map<Object, PrefsChangeListener> listeners = new HashMap<>();

    private SetupHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Replaces any existing instance with a new one over the same preferences file.
     */
    public static synchronized void init() {
        instance = new SetupHelper(APP.getInstance().getSharedPreferences(PrefStore.PREFS_NAME, Context.MODE_PRIVATE));
    }

    /**
     * Lazily creates the instance. It is synchronized together with init, so two threads cannot
     * both see null and build two instances.
     */
    public static synchronized SetupHelper getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * Absent keys read as false.
     */
    public boolean hasFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value is visible to later reads at
     * once.
     */
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public interface OnPrefChangedListener {
        void onPrefChanged(PrefChange<?> change);
    }

    public static final class PrefChange<T> {
        public final String key;
        public final T value;

        PrefChange(String key, T value) {
            this.key = key;
            this.value = value;
        }
    }

    public static final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final OnPrefChangedListener listener;

        public PrefsChangeListener(OnPrefChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The platform may pass a null key when the whole file is cleared; such calls are
            // skipped.
            if (key != null) {
                // Reads the current value from getAll, which yields null for a removed key, so a
                // removal arrives as a PrefChange with a null value. A stored value keeps its
                // type, e.g. Boolean after putBoolean.
                listener.onPrefChanged(new PrefChange<Object>(key, sharedPreferences.getAll().get(key)));
            }
        }
    }
}
