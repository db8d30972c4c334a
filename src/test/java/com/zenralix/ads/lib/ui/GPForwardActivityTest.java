/*
 * Tests for GPForwardActivity, which turns an ad click URL into a store details intent. The click
 * links point at the local server, where they are wrapped in one or two /redirect hops. forward()
 * runs the whole path: start() queues the forward screen, the test builds that screen, polls for
 * up to 20 s until a store intent is started, then destroys the screen. The tests compare the
 * intent's data string and package for these cases: a resolved link with a referrer for the ad's
 * package, links that do not qualify, offline, and no store installed.
 */
package com.zenralix.ads.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.glotus.fbook.theme.R;
import com.zenralix.ads.lib.model.AdRecordInfo;

import java.net.URLEncoder;

import ads.placement.EventReportingTest;
import localserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GPForwardActivityTest {
    /**
     * The details page for the ad's own package without a referrer, expected whenever no resolved
     * link is used.
     */
    private static final String PLAIN = "market://details?id=com.demo.app";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installStore() {
        // Installing a package with the store's name makes the store count as present; the last
        // test removes it again.
        StubServer.start();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    private static String redirect(String to) throws Exception {
        // Encoding keeps the target's own query, with its & and %3D, inside the single "to"
        // parameter; nesting the call gives two redirect hops.
        return "http://127.0.0.1:18089/redirect?to=" + URLEncoder.encode(to, "UTF-8");
    }

    /**
     * start() as ad code calls it, then the screen it asks for; the store intent that screen opens.
     */
    private Intent forward(String clickUrl) throws Exception {
        // start() does not open the store itself. It starts the forward screen, whose intent is
        // taken off the application's started-activity queue.
        GPForwardActivity.start(app, "Demo", null, clickUrl, 1, "com.demo.app", new AdRecordInfo());
        Intent screen = shadowOf(app).getNextStartedActivity();
        ActivityController<GPForwardActivity> controller = Robolectric.buildActivity(GPForwardActivity.class, screen).setup();
        Intent store = null;
        // The store intent may be started only some time after setup(), so the loop alternates
        // idling the main looper with 50 ms sleeps. If nothing comes within 20 s, store stays
        // null.
        for (long end = System.currentTimeMillis() + 20000; store == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            store = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        // onDestroy unlocks a key that is no longer locked
        controller.destroy();
        return store;
    }

    @Test
    public void resolvedLinkOpensStoreWithReferrer() throws Exception {
        // The referrer value stays encoded; the test expects it back unchanged as the data string,
        // with the intent pinned to the store package.
        String resolved = "market://details?id=com.demo.app&referrer=utm_source%3Dads";
        Intent store = forward(redirect(redirect(resolved)));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(resolved, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        EventReportingTest.awaitEvent("event_launch_outer_google_play_app_details_page", "clone-install");
    }

    @Test
    public void fallbackOfflineAndNoStore() throws Exception {
        // another package, no referrer, a link that resolves nowhere: the plain details page
        assertEquals(PLAIN, forward(redirect("market://details?id=com.other&referrer=r")).getDataString());
        assertEquals(PLAIN, forward(redirect(PLAIN)).getDataString());
        assertEquals(PLAIN, forward("http://127.0.0.1:18089/nowhere").getDataString());

        // A null active network makes the device offline. Even a link carrying a referrer then
        // gives the plain page, and no package is pinned.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent offline = forward(redirect(PLAIN + "&referrer=r"));
        assertEquals(PLAIN, offline.getDataString());
        assertNull(offline.getPackage());

        shadowOf(app.getPackageManager()).removePackage("com.android.vending");
        // With the store package removed, start() opens nothing and only shows the
        // google_play_not_install toast.
        GPForwardActivity.start(app, "Demo", null, PLAIN, 1, "com.demo.app", new AdRecordInfo());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.google_play_not_install), ShadowToast.getTextOfLatestToast());
    }
}
