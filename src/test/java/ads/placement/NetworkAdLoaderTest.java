/*
 * Tests NetworkAdLoader, which tries a page's ad sources in the policy order (AdMob, then
 * Facebook, then the app's ad server), and checks its show rules. Each test settles pending policy
 * fetches, empties the ad cache, primes the stub server with two ads and places an unexpired
 * policy straight into AdPolicyManager's cache, so no fetch replaces it. Loads report through an
 * AdListener, whose result lands in an AtomicReference that the test polls while running the main
 * looper. The wait before each source is read back from the "ps-ad" log tag.
 */
package ads.placement;

import static ads.placement.AdPolicyManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.model.AdInfo;
import com.zenralix.ads.lib.model.AdPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Loading a page's ads from its sources in the policy's order, and the show rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdLoaderTest {
    static final StubServer server = StubServer.start();
    /**
     * The WAITS placeholder is replaced with a JSON array of per-source budgets; 60 s between
     * shows of a page and a 30 s cooldown after another page's show.
     */
    static final String PAGE = "'enable':true,'showInterval':60000,'cooldown':30000,'ads':[{'adSources':[4,3,7],"
            + "'serverWaitTimes':WAITS,'adMobUnitId':'unit','fbPlacementId':'placement'}]";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws InterruptedException {
        AdPolicyManagerTest.settle(AdPolicyManager.getInstance(app));
        // Without this, ads cached by an earlier test could satisfy a load before any source is
        // asked.
        AdCache.getInstance().getAds().clear();
        String ad = "{'title':'Ad one','packageName':'com.example.one','iconUrl':'" + ApiUrlProvider.getUrl(app, "icon")
                + "','imageUrl':'" + ApiUrlProvider.getUrl(app, "image") + "'}";
        // Two identical ads written with single quotes for readability, then converted to the
        // double quotes that JSON needs.
        server.answer("/ads", ("{'ads':[" + ad + "," + ad + "]}").replace('\'', '"'));
        usePolicy("[3000,6000,9000]");
    }

    static void usePolicy(String waits) {
        String page = PAGE.replace("WAITS", waits);
        // Pages 14 and 20 share the same settings; page 16 is disabled.
        AdPolicy policy = JSON.parseObject("{'policyId':9,'placements':[{'pageId':14," + page + "},{'pageId':20," + page
                + "},{'pageId':16,'enable':false}]}", AdPolicy.class);
        // Expires an hour from now, so the loader uses this policy rather than fetching one.
        policy.setExpireTime(System.currentTimeMillis() + 3600000);
        AdPolicyManager.cachedPolicy = policy;
    }

    /**
     * Returns at once; the reference stays null until onLoaded stores the ad list or onError
     * stores "error".
     */
    AtomicReference<Object> startLoad(int pageId) {
        AtomicReference<Object> result = new AtomicReference<>();
        new NetworkAdLoader(app, pageId).load(new AdRequest.Builder().setListener(new AdListener() {
            @Override
            public void onLoaded(List<AbsNativeAd> ads) {
                // Listener callbacks must arrive on the main thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result.set(ads);
            }

            @Override
            public void onError() {
                result.set("error");
            }
        }).request);
        return result;
    }

    Object load(int pageId) throws InterruptedException {
        AtomicReference<Object> result = startLoad(pageId);
        await(() -> result.get() != null);
        return result.get();
    }

    static List<String> waits() {
        List<String> waits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ps-ad")) {
            // Keeps only the lines that record how long the loader waited for a source.
            if (item.msg.contains("future wait")) waits.add(item.msg);
        }
        return waits;
    }

    @Test
    public void serverAdsComeAfterTheAdServicesGiveNone() throws Exception {
        Object result = load(14);
        // All three sources were waited on, in policy order, before the server ads were used.
        assertEquals(3, waits().size());
        assertTrue(waits().get(0).startsWith("network 4") && waits().get(1).startsWith("network 3"));
        // one ad asked for, of the two the server has
        assertEquals(1, ((List<?>) result).size());
        AbsNativeAd ad = (AbsNativeAd) ((List<?>) result).get(0);
        assertEquals(7, ad.getAdSource());
        assertEquals("Ad one", ad.getTitle());
        assertEquals(14, ad.getExtras().getInt("pageId"));
        assertEquals(9, ad.getExtras().getInt("policyId"));
        // The /ads request names the page being loaded.
        assertEquals(14, JSON.parseObject(server.received("/ads").get(0)).getIntValue("pageId"));
        // the load event reports the page asked for
        assertEquals("14", EventReportingTest.awaitEvent("event_ad_info_load", "Ad one")
                .getJSONObject("event_properties").getString("pageId"));
        // its icon and main image were preloaded
        await(() -> !server.received("/icon").isEmpty() && !server.received("/image").isEmpty());
    }

    @Test
    public void eachSourceWaitsWhatIsLeftOfItsBudget() throws Exception {
        // The budgets count from the start of the load: after 1200 ms, Facebook has 2000 - 1200 =
        // 800 ms left and the server has 1200 - 1200 = 0, which counts as spent and becomes a 6000
        // ms wait.
        usePolicy("[1000,2000,1200]");
        AtomicReference<Object> result = startLoad(14);
        // Waits in real time until the first source wait has been logged, that is, until AdMob is
        // being waited on.
        for (long end = System.currentTimeMillis() + 20000; waits().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // 1200 ms of the waiting pass (Robolectric's clock) while AdMob is waited for
        SystemClock.sleep(1200);
        await(() -> result.get() != null);
        assertTrue(result.get() instanceof List);
        // a spent budget waits 6000 ms
        assertEquals(Arrays.asList("network 4 future wait 1000", "network 3 future wait 800",
                "network 7 future wait 6000"), waits());
    }

    @Test
    public void failedLoadsGoToOnError() throws Exception {
        assertEquals("error", load(99)); // no placement
        assertEquals("error", load(16)); // placement disabled
        server.answer("/ads", "{\"ads\":[]}");
        assertEquals("error", load(14)); // no source has ads
        AdPolicyManager.cachedPolicy.getPlacementPolicy(14).getAds().get(0).setAdSources(null);
        assertEquals("error", load(14)); // an entry that names no source
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the load must end in onError.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("error", load(14));
    }

    @Test
    public void entriesAfterTheCountIsMetStillDeliver() throws Exception {
        // Loads once and puts the ad it got into the cache.
        AdCache.getInstance().getAds().add((AbsNativeAd) ((List<?>) load(14)).get(0));
        // three entries of the cached source: the second and third find the ad with none left to ask for
        List<AdInfo> entries = AdPolicyManager.cachedPolicy.getPlacementPolicy(14).getAds();
        entries.get(0).setAdSources(new int[]{7});
        // Adds the same AdInfo object twice more, so all three entries share one source list.
        entries.add(entries.get(0));
        entries.add(entries.get(0));
        assertTrue(load(14) instanceof List);
    }

    @Test
    public void canShowKeepsIntervalsAndCooldowns() {
        NetworkAdLoader interstitial = new NetworkAdLoader(app, 14);
        NetworkAdLoader application = new NetworkAdLoader(app, 20);
        assertTrue(interstitial.canShow() && application.canShow());
        // Showing page 20 blocks page 20 for its 60 s interval and page 14 for the 30 s cooldown.
        application.recordShown();
        assertFalse(application.canShow());
        assertFalse(interstitial.canShow());
        // past the cool-down, within the interval
        AppPrefs.getInstance(app).putLong("application_ad_last_show_time", System.currentTimeMillis() - 45000);
        assertTrue(interstitial.canShow());
        assertFalse(application.canShow());
        // The disabled page 16 can never show.
        assertFalse(new NetworkAdLoader(app, 16).canShow());
        assertTrue(new NetworkAdLoader(app, 19).canShow());
        usePolicy("[]");
        // Removes the first placement, which is page 14, from a fresh policy; with its placement
        // gone, page 14 cannot show.
        AdPolicyManager.cachedPolicy.getPlacements().remove(0);
        assertFalse(new NetworkAdLoader(app, 14).canShow());
    }
}
