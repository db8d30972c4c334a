/*
 * Stand-in for the attribution service (its SDK and server), which can't be had here. It takes the
 * dev key and answers each launch with the conversion data of an install that no campaign brought:
 * organic, first launch once per install.
 */
package ads.placement;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class AppsFlyerSdk {
    private static String devKey;

    public static void setDevKey(String key) {
        devKey = key;
    }

    static Map<String, String> trackLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("attribution_service", Context.MODE_PRIVATE);
        Map<String, String> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", String.valueOf(!prefs.getBoolean("launched", false)));
        prefs.edit().putBoolean("launched", true).apply();
        return data;
    }
}
