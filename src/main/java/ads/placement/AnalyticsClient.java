package ads.placement;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics client. It keeps the user id, device id and user properties, and uploads each
 * logged event with them as one JSON payload through payloadSender. State changes and uploads run
 * in order on its own worker thread.
 */
public final class AnalyticsClient {
    private static final AnalyticsClient instance = new AnalyticsClient();

    interface ConfigSource {
        String getReportUrl();

        String getUserJson();

        String getDeviceJson();
    }

    interface PayloadSender {
        Pair<Integer, String> sendPayload(byte[] payload);
    }

    // Set by the reporter; this client reads no location and logs no session events itself.
    boolean enableLocationListening;
    boolean trackSessionEvents;
    long minTimeBetweenSessionsMillis;
    boolean foregroundTrackingEnabled;
    ConfigSource configSource;
    PayloadSender payloadSender;
    String userId;
    private Context context;
    private String apiKey;
    private String deviceId;
    private final Map<String, Object> properties = new HashMap<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    private long sessionId = -1;
    private long lastEventTime;
    private boolean inForeground;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * The client's set-user-id task, run on its worker thread so events logged after it carry the id.
     */
    static final class SetUserIdTask implements Runnable {
        private final AnalyticsClient client;
        private final String userId;

        SetUserIdTask(AnalyticsClient client, String userId) {
            this.client = client;
            this.userId = userId;
        }

        @Override
        public void run() {
            client.userId = userId;
        }
    }

    static AnalyticsClient getInstance() {
        return instance;
    }

    /**
     * The first context and key are kept. The device id is made once and stored.
     */
    synchronized AnalyticsClient initialize(Context context, String apiKey) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            this.apiKey = apiKey;
            SharedPreferences prefs = this.context.getSharedPreferences("analytics_client", Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", deviceId).apply();
            }
        }
        return this;
    }

    /**
     * False, with a warning naming the method, until initialize has given a context and a key.
     */
    synchronized boolean hasFeature(String method) {
        if (context != null && !TextUtils.isEmpty(apiKey)) {
            return true;
        }
        Logger.warn("context and api key must be set before " + method);
        return false;
    }

    void runAsync(Runnable task) {
        worker.execute(task);
    }

    String getDeviceId() {
        return deviceId;
    }

    /**
     * A property of the client, sent at the top level of each event.
     */
    void setProperty(String key, String value) {
        runAsync(() -> properties.put(key, value));
    }

    void setUserProperties(PropertyBuilder builder) {
        runAsync(() -> {
            for (Map.Entry<String, Object> entry : builder.once.entrySet()) {
                userProperties.putIfAbsent(entry.getKey(), entry.getValue());
            }
            userProperties.putAll(builder.values);
        });
    }

    void setUserPropertiesJson(String json) {
        runAsync(() -> mergeUserProperties(json));
    }

    void logEvent(String name, JSONObject params) {
        long time = System.currentTimeMillis();
        runAsync(() -> {
            if (inForeground) {
                lastEventTime = time;
            } else {
                touchSession(time);
            }
            try {
                JSONObject event = new JSONObject(properties);
                event.put("event_type", name);
                event.put("event_properties", params);
                event.put("user_id", userId);
                event.put("device_id", deviceId);
                event.put("user_properties", new JSONObject(userProperties));
                event.put("session_id", sessionId);
                event.put("time", time);
                payloadSender.sendPayload(event.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                Logger.error("event upload failed", e);
            }
        });
    }

    void onEnterForeground(long time) {
        runAsync(() -> {
            touchSession(time);
            inForeground = true;
        });
    }

    void onExitForeground(long time) {
        runAsync(() -> {
            inForeground = false;
            lastEventTime = time;
        });
    }

    /**
     * More than minTimeBetweenSessionsMillis since the last event starts a new session, which
     * takes the config source's user and device JSON into the user properties.
     */
    private void touchSession(long time) {
        if (sessionId < 0 || time - lastEventTime > minTimeBetweenSessionsMillis) {
            sessionId = time;
            if (configSource != null) {
                mergeUserProperties(configSource.getUserJson());
                mergeUserProperties(configSource.getDeviceJson());
            }
        }
        lastEventTime = time;
    }

    private void mergeUserProperties(String json) {
        try {
            JSONObject values = new JSONObject(json);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                userProperties.put(key, values.get(key));
            }
        } catch (JSONException e) {
            Logger.error("bad user properties", e);
        }
    }
}
