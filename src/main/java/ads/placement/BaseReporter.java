/*
 * Base for reporters that hold a Context and build event JSON. buildDefaultJson fills the four
 * fixed build fields, and buildJson wraps a string map. Subclasses must implement logEventType and
 * sendEvent. setUserProperties does nothing unless a subclass overrides it.
 */
package ads.placement;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReporter {
    protected Context context;

    public BaseReporter(Context context) {
        this.context = context;
    }

    protected static JSONObject buildDefaultJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", "0");
            json.put("flavor", "");
            json.put("version_code", "20");
            json.put("version_name", "1.0.3448");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Every map entry becomes a JSON string property.
     */
    protected static JSONObject buildJson(Map<String, String> map) {
        return new JSONObject(map);
    }

    public void setUserProperties(Map<String, String> map) {
    }

    public abstract void logEventType(String eventType);

    public abstract void sendEvent(String eventName, Map<String, String> map);
}
