/*
 * Checks what APP does on start and when it gets attribution data. A StubServer, started once per
 * class before the application exists, records request bodies by path, and received() searches
 * them. The start test checks singletons, a saved version code, policy and build-config requests,
 * a single lifecycle listener, the install-referrer receiver and the theme service start. Other
 * tests rerun onCreate with an emulator fingerprint, launch activities to trigger one attribution
 * report, and feed conversion maps to see which values are kept in preferences. After each test
 * the policy manager is settled so its pending fetch cannot block the next one.
 */
package com.zenralix.theme;

import static ads.placement.AdPolicyManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;

import com.glotus.fbook.theme.R;
import com.zenralix.theme.service.ActivateThemeService;

import java.util.HashMap;
import java.util.Map;

import ads.placement.ActivityLifecycleTracker;
import ads.placement.AdConfig;
import ads.placement.AdPolicyManager;
import ads.placement.AdPolicyManagerTest;
import ads.placement.AppsFlyerTracker;
import ads.placement.Broadcasts;
import ads.placement.ImageQueue;
import ads.placement.PrefStore;
import localserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

/**
 * App start and attribution, through APP as Robolectric creates it from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Static so that received() can be static and PackageInstallReceiverTest can start and query
     * the same server through this class.
     */
    static StubServer server;
    APP app;
    SharedPreferences prefs;

    @BeforeClass
    public static void startServer() {
        // before the application is created, so its start reaches the server
        server = StubServer.start();
    }

    @Before
    public void setUp() {
        // Each Robolectric test gets a fresh application, so the cast and the preferences are
        // taken per test.
        app = (APP) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(PrefStore.PREFS_NAME, 0);
    }

    @After
    public void settle() throws InterruptedException {
        // the start's policy fetch holds the manager's lock until its answer comes through the main
        // looper, which the next test would discard: end it here
        AdPolicyManagerTest.settle(AdPolicyManager.getInstance(app));
    }

    public static boolean received(String path, String text) {
        // An empty text matches any body, so received(path, "") only asks whether any request
        // reached that path.
        return server.received(path).stream().anyMatch(body -> body.contains(text));
    }

    @Test
    public void startRunsToItsEnd() throws Exception {
        assertNotNull(ImageQueue.getRequestQueue());
        assertNotNull(ImageQueue.getImageLoader());
        assertEquals(app.getString(R.string.admob_app_id), AdConfig.getInstance().adMobAppId);
        assertEquals(20, prefs.getInt("version_code", 0));
        // await polls until both requests have arrived: any /get_policy call, and an /api body
        // mentioning report_build_config.
        await(() -> received("/get_policy", "") && received("/api", "report_build_config"));
        AppsFlyerTracker tracker = AppsFlyerTracker.getInstance();
        // Exactly one registration of the tracker's listener is required; a second one would make
        // each lifecycle event count twice.
        assertEquals(1, ActivityLifecycleTracker.getInstance().listeners.stream()
                .filter(listener -> listener == tracker.lifecycleListener).count());
        boolean registered = false;
        // Every registered receiver is scanned and |= keeps any match, so the order of
        // registrations does not matter.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            registered |= receiver instanceof Broadcasts.BroadcastReceiverImpl
                    && wrapper.getIntentFilter().hasAction("com.android.vending.INSTALL_REFERRER");
        }
        assertTrue(registered);
        assertEquals(ActivateThemeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void emulatorStartsNoThemeService() {
        // Clearing the services from the start that created the application leaves only those from
        // this onCreate to be seen.
        shadowOf(app).clearStartedServices();
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/user");
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void launchReportsAttributionOnce() throws Exception {
        // the lifecycle hook is installed once per process: install it on this test's application
        AppsFlyerTracker.getInstance().lifecycleListener = null;
        // With the listener cleared, this onCreate installs it again, on the current application.
        app.onCreate();
        // The first activity is started and stopped, then a second is started, giving two
        // launches.
        Robolectric.buildActivity(Activity.class).setup().stop();
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> received("/api", "event_apps_flyer_attribution"));
        // No conversion data came in, so the stored network is "Organic".
        assertEquals("Organic", prefs.getString("ad_channel_net_work", null));
        // The pause gives a duplicate report time to reach the server before the count is taken.
        Thread.sleep(300);
        assertEquals(1, server.received("/api").stream().filter(b -> b.contains("event_apps_flyer_attribution")).count());
    }

    @Test
    public void paidNetworkIsNeverReplacedByOrganic() {
        // A conversion with a network stores network, campaign and ad group under their three
        // keys.
        Map<String, String> data = new HashMap<>();
        data.put("network", "adnet");
        data.put("campaign", "spring");
        data.put("adgroup", "g1");
        app.onConversionData(data);
        assertEquals("adnet", prefs.getString("ad_channel_net_work", null));
        assertEquals("spring", prefs.getString("ad_channel_campaign", null));
        assertEquals("g1", prefs.getString("ad_channel_ad_group", null));
        data.clear();
        data.put("af_status", "Organic");
        // An Organic status with no network leaves the paid network in place.
        app.onConversionData(data);
        assertEquals("adnet", prefs.getString("ad_channel_net_work", null));
        data.put("network", "other");
        // Now the map holds both Organic and "other", and the network value wins: it replaces
        // "adnet".
        app.onConversionData(data);
        assertEquals("other", prefs.getString("ad_channel_net_work", null));
    }
}
