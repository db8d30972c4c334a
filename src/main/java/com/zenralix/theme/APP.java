/*
 * Application entry point that wires up the ad, analytics and attribution libraries once per
 * process in onCreate. It builds Volley image loading and copies the init settings into the shared
 * AdConfig. It queues a policy refresh when the version code has grown, then starts Mobile Ads,
 * reporting and an eight-hour repeating EventReporter refresh. It also hooks up attribution
 * tracking and callbacks, registers the broadcast receiver and, off emulators, starts the theme
 * service. attachBaseContext stores the instance before onCreate runs, and onConversionData saves
 * the campaign, ad group and network from attribution data.
 */
package com.zenralix.theme;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.glotus.fbook.theme.R;
import com.google.android.gms.ads.MobileAds;
import com.zenralix.theme.service.ActivateThemeService;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ads.placement.ActivityLifecycleTracker;
import ads.placement.AdConfig;
import ads.placement.AdPolicyManager;
import ads.placement.AmplitudeReporter;
import ads.placement.ApiUrlProvider;
import ads.placement.AppInitConfig;
import ads.placement.AppPrefs;
import ads.placement.AppsFlyerSdk;
import ads.placement.AppsFlyerTracker;
import ads.placement.BitmapCache;
import ads.placement.Broadcasts;
import ads.placement.ConfigHolder;
import ads.placement.ContextHelper;
import ads.placement.ConversionListener;
import ads.placement.DataCache;
import ads.placement.DataStore;
import ads.placement.DeviceCheck;
import ads.placement.EventReporter;
import ads.placement.HttpConfig;
import ads.placement.ImageQueue;
import ads.placement.Logger;
import ads.placement.NetUtil;
import ads.placement.PolicyHolder;
import ads.placement.PolicyInvalidator;
import ads.placement.PrefStore;
import ads.placement.RequestDispatcher;
import ads.placement.SetupHelper;

public class APP extends Application implements ConversionListener {

    /**
     * Bound to the main looper; it schedules refreshTask.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in attachBaseContext, so getInstance returns this object even during onCreate.
     */
    private static APP instance;

    /**
     * An empty callback that is never null; the broadcast receiver is built with it.
     */
    private Broadcasts.ConversionCallback callback = new Broadcasts.ConversionCallback() {
    };

    @Override
    public void onCreate() {
        super.onCreate();
        SetupHelper.init();
        // If image loading setup fails, the stack trace is printed, the later ImageQueue fields
        // keep their previous values, and startup continues.
        try {
            // Requests go through a HurlStack that uses the socket factory from HttpConfig, and
            // BitmapCache shares the queue's own cache.
            ImageQueue.requestQueue = Volley.newRequestQueue(this,
                    new HurlStack(null, HttpConfig.getInstance().getSocketFactory()));
            ImageQueue.imageCache = new BitmapCache(this,
                    ImageQueue.requestQueue.getCache());
            ImageQueue.imageLoader = new ImageLoader(ImageQueue.requestQueue, ImageQueue.imageCache);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // appKey, partner and appId are not set here, so AdConfig receives whatever AppInitConfig
        // already holds for them.
        AppInitConfig initConfig = new AppInitConfig();
        initConfig.channel = "0";
        initConfig.adMobAppId = getString(R.string.admob_app_id);
        initConfig.startTimestamp = 1.6792548367158368E09;
        initConfig.endTimestamp = 9.758312596968153E10;
        initConfig.debugMode = false;

        AdConfig config = AdConfig.getInstance();
        Context applicationContext = getApplicationContext();
        NetUtil.init();
        config.context = applicationContext;
        config.appKey = initConfig.appKey;
        config.partner = initConfig.partner;
        config.appId = initConfig.appId;
        config.channel = initConfig.channel;
        config.debugMode = initConfig.debugMode;
        config.startTimestamp = initConfig.startTimestamp;
        config.endTimestamp = initConfig.endTimestamp;

        config.adMobAppId = initConfig.adMobAppId;
        // the policy refresh queued below reads the policy URL from this provider
        AdConfig.getInstance().policyProvider = new AdConfig.PolicyProvider() {
            // the policy endpoint, looked up under "get_policy" with the application context
            @Override
            public final String getPolicy() {
                return ApiUrlProvider.getUrl(getApplicationContext(), "get_policy");
            }
        };
        ImageQueue.init(applicationContext);

        // refresh the ad policy once after each app update
        PrefStore savedPrefs = PrefStore.getInstance(config.context);
        // Reads 0 when there is no context or nothing has been stored yet, so the first launch
        // with version 1 or higher always refreshes. Example: with 41 stored and 42 installed, a
        // refresh is queued and 42 is saved; with 42 stored, nothing happens.
        int savedVersionCode = savedPrefs.context != null
                ? savedPrefs.context.getSharedPreferences(PrefStore.PREFS_NAME, Context.MODE_PRIVATE).getInt("version_code", 0)
                : 0;
        int versionCode = NetUtil.getVersionCode(config.context);
        if (savedVersionCode < versionCode) {
            AdPolicyManager policyManager = AdPolicyManager.getInstance(config.context);
            // The invalidation runs on the policy manager's executor, so onCreate does not wait
            // for it.
            policyManager.getExecutor().execute(new PolicyInvalidator(policyManager));
            PrefStore prefStore = PrefStore.getInstance(config.context);
            // Without a context nothing is saved, and the next launch queues the refresh again.
            if (prefStore.context != null) {
                prefStore.context.getSharedPreferences(PrefStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putInt("version_code", versionCode).apply();
            }
        }

        // Mobile Ads is skipped when the string resource is empty.
        if (!TextUtils.isEmpty(initConfig.adMobAppId)) {
            MobileAds.initialize(config.context, initConfig.adMobAppId);
        }

        RequestDispatcher.getInstance(applicationContext).responseHandler = new AdConfig.ResponseHandler(config);
        AdConfig.getInstance().policyHolder = new PolicyHolder();

        EventReporter.initialize(this);
        AmplitudeReporter.getInstance(this).updateUserProperties(null);
        // The first refresh comes eight hours after start; refreshTask then posts itself again, so
        // it repeats every eight hours while the process lives.
        mainHandler.postDelayed(refreshTask, TimeUnit.HOURS.toMillis(8));

        AppsFlyerTracker.getInstance().setContext(ContextHelper.userContext(this));
        AppsFlyerTracker.getInstance().setDeviceContext(ContextHelper.deviceContext(this));
        AppsFlyerTracker.getInstance().setTrackingContext(ContextHelper.deviceContext(this));
        AppsFlyerTracker tracker = AppsFlyerTracker.getInstance();
        Logger.debug("Build Number: 282");
        AppsFlyerTracker.setProperty("AppsFlyerKey", "YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerSdk.setDevKey("YOUR_APPSFLYER_DEV_KEY");
        // Runs only while no lifecycle listener is attached, so a second call does not add another
        // one.
        if (tracker.lifecycleListener == null) {
            AppPrefs appPrefs = AppPrefs.getInstance();
            String savedProperties = getApplicationContext().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
                    .getString("savedProperties", null);
            if (savedProperties != null) {
                try {
                    JSONObject object = new JSONObject(savedProperties);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Saved properties only fill missing keys: a key already set in memory
                        // keeps its value, and a key that is absent takes the stored string.
                        if (appPrefs.properties.get(key) == null) {
                            appPrefs.properties.put(key, object.getString(key));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error("Failed loading properties", e);
                }
            }
            // From API 14, launches are tracked through activity lifecycle callbacks; below that,
            // a single launch is tracked right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ActivityLifecycleTracker.init(this);
                tracker.lifecycleListener = new AppsFlyerTracker.LaunchListener(tracker);
                ActivityLifecycleTracker.getInstance().listeners.add(tracker.lifecycleListener);
            } else {
                Logger.warn("SDK<14 call trackAppLaunch manually");
                tracker.trackAppLaunch(getApplicationContext());
            }
        }
        // A token is requested only when a project number is known and no token is stored yet.
        if (AppPrefs.getInstance().get("gcmToken") == null && AppPrefs.getInstance().get("gcmProjectNumber") != null) {
            tracker.requestGcmToken(getApplicationContext());
        }
        // Attribution results come back to onConversionData.
        AppsFlyerTracker.getInstance().setConversionListener(this);
        AppsFlyerTracker.getInstance().registerConversionListener(this);
        try {
            // Class.forName initializes AsyncTask's static state on the main thread; any failure
            // is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
        Broadcasts.ConversionCallback callback = this.callback;
        if (callback == null) {
            new RuntimeException("callBack can not be null!!!");
        }
        ConfigHolder.config = null;
        Broadcasts.store = new DataStore(applicationContext);
        Broadcasts.cache = new DataCache(applicationContext);
        Broadcasts.init(applicationContext);
        // Registered on the application context with the receiver's own filter, and never
        // unregistered here.
        Broadcasts.BroadcastReceiverImpl receiver = new Broadcasts.BroadcastReceiverImpl(callback);
        IntentFilter filter = receiver.getIntentFilter();
        applicationContext.registerReceiver(receiver, filter);
        // The theme service is not started on emulators.
        if (!DeviceCheck.isEmulator(this)) {
            ActivateThemeService.startThemeService();
        }
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            EventReporter.initialize(APP.this);
            mainHandler.postDelayed(refreshTask, TimeUnit.HOURS.toMillis(8));
        }
    };

    public static APP getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public final void onConversionData(Map<String, String> data) {
        // Every callback is reported, even one with null or empty data; values are stored only
        // when data has entries.
        EventReporter.reportAttribution(data);
        AdConfig config = AdConfig.getInstance();
        if (data != null && data.size() > 0) {
            String campaign = data.get("campaign");
            // Campaign and ad group are overwritten by each non-empty value.
            if (!AdConfig.isEmpty(campaign)) {
                PrefStore.getInstance(config.context).putString("ad_channel_campaign", campaign);
            }
            String adGroup = data.get("adgroup");
            if (!AdConfig.isEmpty(adGroup)) {
                PrefStore.getInstance(config.context).putString("ad_channel_ad_group", adGroup);
            }
            String network = data.get("network");
            // Missing network data counts as "Organic".
            if (AdConfig.isEmpty(network)) {
                network = "Organic";
            }
            if (!AdConfig.isEmpty(network)) {
                // a stored paid network is never replaced by an organic one
                String savedNetwork = PrefStore.getInstance(config.context).getString("ad_channel_net_work", "");
                // Comparisons ignore case. Example: nothing stored plus "Organic" stores
                // "Organic"; then "net_a" replaces it, and a later "net_b" replaces "net_a".
                if (AdConfig.isEmpty(savedNetwork)) {
                    PrefStore.getInstance(config.context).putString("ad_channel_net_work", network);
                } else if ("Organic".equalsIgnoreCase(savedNetwork) && !"Organic".equalsIgnoreCase(network)) {
                    PrefStore.getInstance(config.context).putString("ad_channel_net_work", network);
                } else if (!"Organic".equalsIgnoreCase(network) && !network.equalsIgnoreCase(savedNetwork)) {
                    PrefStore.getInstance(config.context).putString("ad_channel_net_work", network);
                }
            }
        }
    }
}
