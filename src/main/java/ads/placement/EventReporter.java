/*
 * Static facade that routes app events through one shared ReportManager. initialize gives the
 * manager a ReporterSelector holding the AmplitudeReporter, plus flags 4, the bit select checks
 * before returning that reporter. Most reporters build a String map, add channel "0" and call the
 * manager's sendEvent. reportAdEvent goes straight to AmplitudeReporter.logAdEvent.
 * reportAttribution also stores the attribution network, campaign and ad group in SetupHelper
 * preferences, but only on its first run.
 */
package ads.placement;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.theme.APP;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class EventReporter {
    private static final ReportManager manager = new ReportManager();

    /**
     * Reads under the same ReportManager.class lock that initialize writes under.
     */
    private static ReportManager getManager() {
        synchronized (ReportManager.class) {
            return manager;
        }
    }

    public static void initialize(Context context) {
        synchronized (ReportManager.class) {
            manager.flags = 4;
            manager.context = context;
            manager.selector = new ReporterSelector();
            manager.selector.reporter = AmplitudeReporter.getInstance(context);
        }
        // The build-config event is sent between the manager's start and stop calls.
        getManager().start();
        // Exactly five entries are put, matching the 5 given to BoundedMap.
        Map<String, String> map = new BoundedMap<>(5);
        map.put("channel", "0");
        map.put("flavor", "");
        map.put("version_code", "20");
        map.put("version_name", "1.0.3448");
        map.put("user_dimen", String.valueOf(ContextHelper.getUserDimen(context)));
        getManager().sendEvent("report_build_config", map);
        getManager().stop();
    }

    public static void start() {
        getManager().start();
    }

    public static void stop() {
        getManager().stop();
    }

    public static void reportClickActive(String checkResult) {
        Map<String, String> map = new HashMap<>();
        putChannel(map);
        map.put("checkResult", checkResult);
        reportEventWithParams("event_click_active", map);
    }

    public static void reportPackageEvent(String eventName, String packageName) {
        Map<String, String> map = new HashMap<>();
        putChannel(map);
        map.put("packageName", packageName);
        reportEventWithParams(eventName, map);
    }

    public static void logEventType(String eventType) {
        // Debug log under tag "test" before forwarding.
        Log.d("test", "eventType : " + eventType);
        getManager().logEventType(eventType);
    }

    public static void reportPageEvent(String eventName, String pageName) {
        Map<String, String> map = new HashMap<>();
        putChannel(map);
        map.put("pageName", pageName);
        // Reports whether DeviceCheck finds that package installed on the device.
        map.put("parallelInstalled", String.valueOf(DeviceCheck.isAppInstalled(APP.getInstance(), "com.zenralix.parallel.intl")));
        reportEventWithParams(eventName, map);
    }

    /**
     * Values that are empty or the text "null" in any case are dropped, and each kept key gets an
     * af_ prefix. For example, {media_source:"", af_status:"Organic", campaign:"c1"} gives
     * {af_status:"Organic", af_campaign:"c1", af_media_source:"Organic"}. A null or empty map
     * leaves attribution null, which sendAttribution still receives.
     */
    public static void reportAttribution(Map<String, String> map) {
        Map<String, String> attribution = null;
        if (map != null && map.size() > 0) {
            attribution = new HashMap<>();
            for (String key : map.keySet()) {
                String value = map.get(key);
                if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                    attribution.put(prefixKey(key), value);
                }
            }
            String mediaSource = map.get("media_source");
            String status = map.get("af_status");
            if (isBlank(mediaSource) && "Organic".equalsIgnoreCase(status)) {
                attribution.put(prefixKey("media_source"), "Organic");
            }
            // One-shot: the flag is saved before the event goes out. From then on, only
            // sendAttribution runs.
            if (!SetupHelper.getInstance().hasFlag("has_log_apps_flyer_attribution")) {
                SetupHelper.getInstance().putBoolean("has_log_apps_flyer_attribution", true);
                getManager().sendEvent("event_apps_flyer_attribution", attribution);
                if (map != null && map.size() > 0) {
                    String network = map.get("network");
                    // Without a reported network, fall back to the media source
                    if (isBlank(network)) {
                        network = map.get("media_source");
                        String afStatus = map.get("af_status");
                        if (isBlank(network) && "Organic".equalsIgnoreCase(afStatus)) {
                            network = "Organic";
                        }
                    }
                    // A saved network is replaced when none is saved yet, or when the new one is
                    // non-Organic and differs. So a new Organic value never replaces a saved one:
                    // saved "fb" with new "Organic" stays "fb", while saved "Organic" with new
                    // "fb" becomes "fb".
                    if (!isBlank(network)) {
                        String savedNetwork = SetupHelper.getInstance().getString("ad_channel_net_work");
                        if (isBlank(savedNetwork)) {
                            SetupHelper.getInstance().putString("ad_channel_net_work", network);
                        } else if ("Organic".equalsIgnoreCase(savedNetwork) && !"Organic".equalsIgnoreCase(network)) {
                            SetupHelper.getInstance().putString("ad_channel_net_work", network);
                        } else if (!"Organic".equalsIgnoreCase(network) && !network.equalsIgnoreCase(savedNetwork)) {
                            SetupHelper.getInstance().putString("ad_channel_net_work", network);
                        }
                    }
                    String campaign = map.get("campaign");
                    if (!isBlank(campaign)) {
                        SetupHelper.getInstance().putString("ad_channel_campaign", campaign);
                    }
                    String adGroup = map.get("adgroup");
                    if (!isBlank(adGroup)) {
                        SetupHelper.getInstance().putString("ad_channel_ad_group", adGroup);
                    }
                }
            }
        }
        getManager().sendAttribution(attribution);
    }

    /**
     * Treats the literal text "null" in any case like an empty string.
     */
    private static boolean isBlank(String value) {
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
    }

    /**
     * "campaign" becomes "af_campaign". "af_status" and empty keys are returned unchanged.
     */
    private static String prefixKey(String key) {
        return !TextUtils.isEmpty(key) && !key.startsWith("af_") ? "af_" + key : key;
    }

    private static void putChannel(Map<String, String> map) {
        map.put("channel", "0");
    }

    public static void reportDeviceInfo(String eventName) {
        // Eight entries, within the 10 given to BoundedMap.
        Map<String, String> deviceInfo = new BoundedMap<>(10);
        putChannel(deviceInfo);
        deviceInfo.put("device_language", Locale.getDefault().getLanguage());
        deviceInfo.put("device_country", Locale.getDefault().getCountry());
        deviceInfo.put("deviceBrand", Build.BRAND);
        deviceInfo.put("deviceModel", Build.MODEL);
        deviceInfo.put("deviceFingerprint", Build.FINGERPRINT);
        deviceInfo.put("deviceVersion", Build.VERSION.RELEASE);
        deviceInfo.put("deviceAPILevel", String.valueOf(Build.VERSION.SDK_INT));
        getManager().sendEvent(eventName, deviceInfo);
    }

    /**
     * Writes channel into the caller's map, so the map must be non-null and mutable.
     */
    public static void reportEventWithParams(String eventName, Map<String, String> map) {
        putChannel(map);
        getManager().sendEvent(eventName, map);
    }

    /**
     * Null or empty maps are dropped without any report.
     */
    public static void reportAdEvent(Map<String, String> map) {
        if (map != null && map.size() > 0) {
            AmplitudeReporter.getInstance(APP.getInstance()).logAdEvent(map);
        }
    }

    public static void reportInsetAdClick(String clickSource, AbsNativeAd ad) {
        Map<String, String> map = new HashMap<>();
        putChannel(map);
        map.put("click_source", clickSource);
        map.put("packageName", ad.getAdPackageName());
        // The ad type is sent as its ordinal number, not its name. ad must be non-null.
        map.put("adType", String.valueOf(ad.getAdType().ordinal));
        getManager().sendEvent("event_click_inset_ad", map);
    }

    public static void reportDeviceSnapshot(String eventName) {
        // Same eight device fields as reportDeviceInfo, under the caller's event name.
        Map<String, String> deviceInfo = new BoundedMap<>(10);
        putChannel(deviceInfo);
        deviceInfo.put("device_language", Locale.getDefault().getLanguage());
        deviceInfo.put("device_country", Locale.getDefault().getCountry());
        deviceInfo.put("deviceBrand", Build.BRAND);
        deviceInfo.put("deviceModel", Build.MODEL);
        deviceInfo.put("deviceFingerprint", Build.FINGERPRINT);
        deviceInfo.put("deviceVersion", Build.VERSION.RELEASE);
        deviceInfo.put("deviceAPILevel", String.valueOf(Build.VERSION.SDK_INT));
        getManager().sendEvent(eventName, deviceInfo);
    }

    public static void reportInstallParallelDialog(boolean accepted) {
        Map<String, String> map = new HashMap<>();
        // Unlike most reporters here, no channel is added.
        map.put("result", String.valueOf(accepted));
        getManager().sendEvent("event_dialog_ask_install_parallel", map);
    }

    public static void reportParallelInstalled(String eventName, boolean installed) {
        Map<String, String> map = new HashMap<>();
        map.put("parallelinstalled", String.valueOf(installed));
        reportEventWithParams(eventName, map);
    }

    public static void reportThemeApplyResult(int resultCode) {
        Map<String, String> map = new HashMap<>();
        // "true" only for resultCode 1; any other code reports "false".
        map.put("result", String.valueOf(resultCode == 1));
        reportEventWithParams("event_theme_apply_result", map);
    }
}
