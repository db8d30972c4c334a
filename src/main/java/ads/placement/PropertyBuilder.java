package ads.placement;

import com.zenralix.theme.APP;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * User property changes for AnalyticsClient.setUserProperties. put values replace the stored
 * ones; putOnce values only fill properties not set yet.
 */
final class PropertyBuilder {
    final Map<String, Object> values = new LinkedHashMap<>();
    final Map<String, Object> once = new LinkedHashMap<>();

    void put(String key, Object value) {
        values.put(key, value);
    }

    void putOnce(String key, Object value) {
        once.put(key, value);
    }

    /**
     * Puts the installed app's own version code under key.
     */
    void putAppProperty(String key) {
        put(key, NetUtil.getVersionCode(APP.getInstance()));
    }
}
