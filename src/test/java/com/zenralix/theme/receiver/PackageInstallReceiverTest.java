/*
 * Sends package-added and package-removed broadcasts to the single receiver the manifest declares
 * for them. It then checks preferences, service starts and stops, and a reported event. Each added
 * test first marks a package through PackageUtils.checkPackage. The watched parallel package sets
 * has_installed_ps_record, leaves installed_open_app without that package, stops
 * ActivateThemeService and reports an event. An unrelated package changes nothing of that, and
 * removing the parallel package starts the service.
 */
package com.zenralix.theme.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.zenralix.theme.AppTest;
import com.zenralix.theme.service.ActivateThemeService;

import java.util.List;

import ads.placement.AdPolicyManagerTest;
import ads.placement.PackageUtils;
import ads.placement.PrefStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Package added and removed, through the receiver as the manifest registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageInstallReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences(PrefStore.PREFS_NAME, 0);

    @BeforeClass
    public static void startServer() {
        // Reuses AppTest's shared server so that /api events are recorded and AppTest.received can
        // find them.
        AppTest.startServer();
    }

    /**
     * Delivers the broadcast to the receivers the manifest declares for it, as the system does.
     */
    void broadcast(String action, String pkg) throws Exception {
        // The package travels in a package: URI as the data of the intent.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        // queryBroadcastReceivers only resolves the matching manifest receivers; exactly one must
        // match. That one is then created by reflection and called directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        // Idling runs any work the receiver posted before the test's checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchedParallelAppInstalled() throws Exception {
        PackageUtils.checkPackage("com.zenralix.parallel.intl");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.zenralix.parallel.intl");
        assertTrue(prefs.getBoolean("has_installed_ps_record", false));
        // The added broadcast for the watched package leaves it out of installed_open_app, even
        // though checkPackage ran on it first.
        assertFalse(prefs.getStringSet("installed_open_app", null).contains("com.zenralix.parallel.intl"));
        assertEquals(ActivateThemeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        AdPolicyManagerTest.await(() -> AppTest.received("/api", "event_parallel_installed"));
    }

    @Test
    public void parallelAppRemovedStartsService() throws Exception {
        // Cleared so the next started service can only come from this broadcast.
        shadowOf(app).clearStartedServices();
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.zenralix.parallel.intl");
        assertEquals(ActivateThemeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void onlyWatchedPackagesAreRecorded() throws Exception {
        PackageUtils.checkPackage("com.example.one");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        // An unrelated package leaves the flag false, keeps the marked package in
        // installed_open_app and stops no service.
        assertFalse(prefs.getBoolean("has_installed_ps_record", false));
        assertTrue(prefs.getStringSet("installed_open_app", null).contains("com.example.one"));
        assertTrue(shadowOf(app).getNextStoppedService() == null);
    }
}
