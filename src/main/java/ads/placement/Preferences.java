package ads.placement;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenralix.theme.APP;

import java.util.HashSet;
import java.util.Set;

/**
 * App preferences in PrefStore's file, read through the application.
 */
public final class Preferences {
    private static final Preferences instance = new Preferences();

    public static Preferences getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return APP.getInstance().getSharedPreferences(PrefStore.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a copy that the caller may change, or null when the key is not stored.
     */
    public Set<String> getStringSet(String key) {
        Set<String> set = prefs().getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    public void putStringSet(String key, Set<String> value) {
        prefs().edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
