package ads.placement;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The user and device facts the analytics client takes into its user properties.
 */
final class JsonProvider {
    private final Map<String, Object> values = new HashMap<>();

    static JsonProvider getUserProvider(Context context) {
        JsonProvider provider = new JsonProvider();
        provider.values.put("android_id", ContextHelper.getAndroidId(context));
        provider.values.put("user_dimen", ContextHelper.getUserDimen(context));
        return provider;
    }

    /**
     * Device facts and the stored attribution channel, so a change of the stored ad network
     * changes this JSON.
     */
    static JsonProvider getDeviceProvider(Context context) {
        JsonProvider provider = new JsonProvider();
        provider.values.put("device_brand", Build.BRAND);
        provider.values.put("device_model", Build.MODEL);
        provider.values.put("os_version", Build.VERSION.RELEASE);
        provider.values.put("device_language", Locale.getDefault().getLanguage());
        provider.values.put("device_country", Locale.getDefault().getCountry());
        for (String key : new String[]{"ad_channel_net_work", "ad_channel_campaign", "ad_channel_ad_group"}) {
            provider.values.put(key, SetupHelper.getInstance().getString(key));
        }
        return provider;
    }

    String toJson() {
        return new JSONObject(values).toString();
    }
}
