/*
 * Sends analytics events and user properties through a shared AnalyticsClient, and also acts as
 * that client's config source, payload sender and preference listener. One instance is built with
 * the application context via the synchronized getInstance. The constructor sets up the client,
 * sets the user id, registers the base user properties, starts a LogThread and subscribes to
 * SetupHelper preference changes. Events from the BaseReporter methods go to client.logEvent. The
 * client calls back getReportUrl, getUserJson and getDeviceJson for configuration, and sendPayload
 * to upload. sendPayload POSTs the bytes and hands back the (status, body) pair.
 */
package ads.placement;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.glotus.fbook.theme.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class AmplitudeReporter extends BaseReporter implements AnalyticsClient.ConfigSource, AnalyticsClient.PayloadSender, SetupHelper.OnPrefChangedListener {
    /**
     * Lazily created singleton; getInstance reads and writes it only under the class lock.
     */
    private static AmplitudeReporter instance;
    /**
     * Filled by sendPayload from ApiUrlProvider and kept once non-empty, so later uploads skip the
     * lookup.
     */
    private String cachedApiUrl = null;
    AnalyticsClient client;
    private final LogThread logThread;

    /**
     * Runs once per process through getInstance. The client fields are set before the callbacks
     * and listeners that depend on them are attached.
     */
    private AmplitudeReporter(Context context) {
        super(context);
        this.client = AnalyticsClient.getInstance().initialize(context, context.getString(R.string.amplitude_api_key));
        this.client.enableLocationListening = false;
        // Sessions separated by less than 600000 ms (10 minutes) count as one session.
        this.client.minTimeBetweenSessionsMillis = 600000;
        // Lifecycle callbacks can only be registered on an Application, which getInstance always
        // supplies. The API check is needed because registerActivityLifecycleCallbacks first
        // appeared in API 14. Nothing is registered if foreground tracking is already on or the
        // client lacks that feature.
        if (context instanceof Application) {
            if (!this.client.foregroundTrackingEnabled && this.client.hasFeature("enableForegroundTracking()")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ((Application) context).registerActivityLifecycleCallbacks(new ForegroundTracker(this.client));
                }
            }
        }
        this.client.trackSessionEvents = false;
        // The Android id becomes the user id, set on the client's async runner rather than inline.
        String userId = ContextHelper.getAndroidId(context);
        if (this.client.hasFeature("setUserId()")) {
            this.client.runAsync(new AnalyticsClient.SetUserIdTask(this.client, userId));
        }
        // From here the client asks this object for the report URL and the user and device JSON.
        this.client.configSource = this;
        this.client.setProperty("timeStamp", "effective");

        // The same three base properties that updateUserProperties starts with, without the
        // installer and put-once values.
        PropertyBuilder propertyBuilder = new PropertyBuilder();
        propertyBuilder.put("channel", "0");
        propertyBuilder.put("version_name", "1.0.3448");
        propertyBuilder.putAppProperty("version_code");
        this.client.setUserProperties(propertyBuilder);

        // Started here so onPrefChanged can post work to its handler later.
        this.logThread = new LogThread("adLogThread");
        this.logThread.start();

        // Routes the client's uploads through sendPayload below.
        this.client.payloadSender = this;
        SetupHelper setupHelper = SetupHelper.getInstance();
        // The listener is stored in SetupHelper.listeners under that map's lock, keyed by this
        // reporter, and also registered on the prefs.
        SetupHelper.PrefsChangeListener prefsChangeListener = new SetupHelper.PrefsChangeListener(this);
        synchronized (setupHelper.listeners) {
            setupHelper.listeners.put(this, prefsChangeListener);
        }
        setupHelper.prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
    }

    public static synchronized AmplitudeReporter getInstance(Context context) {
        if (instance == null) {
            instance = new AmplitudeReporter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when PackageManager knows the package. NameNotFoundException is logged and gives false.
     */
    private static boolean hasPackage(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds the full property set on each call. The fixed base values come first, then the
     * put-once device and account values, then every caller entry via put. A null map sends only
     * the built-in properties.
     */
    public final void updateUserProperties(Map<String, String> map) {
        PropertyBuilder propertyBuilder = new PropertyBuilder();
        propertyBuilder.put("channel", "0");
        propertyBuilder.put("version_name", "1.0.3448");
        propertyBuilder.putAppProperty("version_code");
        // getInstallerPackageName returns null when no installer is recorded, which is stored as
        // "".
        String installerPackageName = this.context.getPackageManager().getInstallerPackageName(this.context.getPackageName());
        propertyBuilder.put("installer", installerPackageName == null ? "" : installerPackageName);
        propertyBuilder.putOnce("has_google_play", hasPackage(this.context, "com.android.vending"));
        // Only the first element of the array ContextHelper.getAccounts returns is used.
        propertyBuilder.putOnce("has_google_account", ContextHelper.getAccounts(this.context, new String[]{"com.google"})[0]);
        propertyBuilder.putOnce("has_facebook_account", ContextHelper.getAccounts(this.context, new String[]{"com.facebook.auth.login"})[0]);
        propertyBuilder.putOnce("first_channel", "0");
        propertyBuilder.putOnce("device_id", this.client.getDeviceId());
        propertyBuilder.putOnce("android_id", ContextHelper.getAndroidId(this.context));
        propertyBuilder.putOnce("user_dimen", ContextHelper.getUserDimen(this.context));
        // Today's date in the default time zone, formatted as four-digit year, two-digit month and
        // two-digit day.
        propertyBuilder.putOnce("first_use_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                propertyBuilder.put(entry.getKey(), entry.getValue());
            }
        }
        this.client.setUserProperties(propertyBuilder);
    }

    @Override
    public final void logEventType(String eventType) {
        this.client.logEvent(eventType, buildDefaultJson());
    }

    @Override
    public final void sendEvent(String eventName, Map<String, String> map) {
        // The defaults go in first and putAll follows, so caller keys win: a map holding channel
        // "7" sends channel 7. map must not be null, since putAll reads it.
        Map<String, String> params = new HashMap<>();
        params.put("channel", "0");
        params.put("flavor", "");
        params.put("version_code", "20");
        params.put("version_name", "1.0.3448");
        params.putAll(map);
        this.client.logEvent(eventName, buildJson(params));
    }

    /**
     * Synchronized, so concurrent ad events are built and logged one at a time. Every ad event
     * uses the single name adEvents, and the category tells them apart.
     */
    public final synchronized void logAdEvent(Map<String, String> map) {
        String category = map.get("category");
        JSONObject json = buildJson(map);
        try {
            // A missing or empty category is replaced by "unKnown". A present one is written back
            // unchanged over the copy buildJson already made.
            if (TextUtils.isEmpty(category)) {
                category = "unKnown";
            }
            json.put("category", category);
            this.client.logEvent("adEvents", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setUserProperties(Map<String, String> map) {
        updateUserProperties(map);
    }

    @Override
    public final String getReportUrl() {
        return ApiUrlProvider.getUrl(this.context, "report");
    }

    @Override
    public final String getUserJson() {
        return JsonProvider.getUserProvider(this.context).toJson();
    }

    @Override
    public final String getDeviceJson() {
        return JsonProvider.getDeviceProvider(this.context).toJson();
    }

    @Override
    public final void onPrefChanged(SetupHelper.PrefChange<?> change) {
        if (change.key.equals("ad_channel_net_work")) {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    AmplitudeReporter.this.client.setUserPropertiesJson(JsonProvider.getDeviceProvider(AmplitudeReporter.this.context).toJson());
                }
            };
            // ensureHandler is called before handler is read.
            this.logThread.ensureHandler();
            this.logThread.handler.post(task);
        }
    }

    @Override
    public final Pair<Integer, String> sendPayload(byte[] payload) {
        // The URL is looked up lazily and cached. If it is empty, the lookup is retried on the
        // next payload and nothing is posted. The client gets postPayload's (code, body).
        if (TextUtils.isEmpty(this.cachedApiUrl)) {
            this.cachedApiUrl = ApiUrlProvider.getUrl(this.context, "api");
        }
        if (!TextUtils.isEmpty(this.cachedApiUrl)) {
            return postPayload(this.cachedApiUrl, payload);
        }
        return null;
    }

    /**
     * Returns null for an empty url or any exception. A non-200 status gives (code, "fail"), and
     * so does a 200 with an empty body. Otherwise it gives (200, body decoded as UTF-8). For
     * example, a 503 reply gives (503, "fail").
     */
    private static Pair<Integer, String> postPayload(String url, byte[] payload) {
        Pair<Integer, String> pair = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                URL target = new URL(url.trim());
                HttpURLConnection httpURLConnection = (HttpURLConnection) target.openConnection();
                // Only https URLs get the socket factory from HttpConfig; the cast would fail for
                // http.
                if (TextUtils.equals("https", target.getProtocol())) {
                    ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(HttpConfig.getInstance().getSocketFactory());
                }
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                // Client clock in milliseconds since the epoch.
                httpURLConnection.addRequestProperty("LBE-ClienTime", String.valueOf(System.currentTimeMillis()));
                // Connect may take up to 10 s and each read up to 30 s before an exception, which
                // ends in a null result.
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(30000);
                // Writing the body already opens the connection, so the later connect() has no
                // further effect.
                httpURLConnection.getOutputStream().write(payload);
                httpURLConnection.getOutputStream().flush();
                httpURLConnection.getOutputStream().close();
                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Copies the response 1024 bytes at a time until read returns -1 at end of
                    // stream.
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                        byteArrayOutputStream.flush();
                    }
                    inputStream.close();
                    byte[] body = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    pair = (body == null || body.length <= 0) ? new Pair<>(responseCode, "fail") : new Pair<>(responseCode, new String(body, "UTF-8"));
                } else {
                    pair = new Pair<>(responseCode, "fail");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pair = null;
        }
        return pair;
    }
}
