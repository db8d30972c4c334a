package ads.placement;

import android.content.Context;

/**
 * String preferences in the shared ad preferences file, which SetupHelper, AppPrefs and
 * Preferences use too, so each key holds one value whichever wrapper writes it.
 */
public final class PrefStore {
    public static final String PREFS_NAME = "ad_prefs";
    public Context context;

    private PrefStore(Context context) {
        this.context = context;
    }

    public static PrefStore getInstance(Context context) {
        return new PrefStore(context == null ? null : context.getApplicationContext());
    }

    public String getString(String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public void putString(String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
