/*
 * Tests how AdPolicyManager picks a policy: a stored policy that has not expired is used as is, an
 * expired or missing one is fetched from a stub policy server, and a bundled policy fills in when
 * nothing usable is stored. Every test first settles fetches left by earlier tests and clears the
 * stored policy. Fetches block on Volley replies that are delivered on the main looper, so they
 * run on a worker thread while the test thread keeps pumping that looper.
 */
package ads.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenralix.ads.lib.model.AdPolicy;
import com.zenralix.ads.lib.model.PlacementPolicy;
import com.zenralix.ads.lib.utils.AdException;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad policy, stored, bundled or fetched from the policy server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPolicyManagerTest {
    /**
     * One stub server is shared by all tests; settle clears it between them.
     */
    static final StubServer server = StubServer.start();
    /**
     * The same policy the stub server returns: id 7, a ttl of 2 hours and page 14 served from
     * source 7.
     */
    static final String POLICY = "{'policyId':7,'ttl':2,'placements':[{'pageId':14,'enable':true,'ads':[{'adSources':[7]}]}]}";
    final Application app = RuntimeEnvironment.getApplication();
    AdPolicyManager manager;

    @Before
    public void setUp() throws Exception {
        manager = AdPolicyManager.getInstance(app);
        settle(manager);
        // An empty stored string together with a null cache means the next read finds no stored
        // policy.
        store("");
    }

    /**
     * Robolectric drops a test's pending main-looper messages and freezes SystemClock, so a policy
     * fetch that an earlier test's APP start left waiting for its Volley delivery waits forever,
     * holding the fetch lock and a pool thread: wake those. The pool never runs more than its five
     * core threads, so once five probes run at once, every task queued or running before them (the
     * start's policy refresh too) has ended.
     */
    public static void settle(AdPolicyManager manager) throws InterruptedException {
        // While settling, any policy request gets a body that is not a policy.
        server.answer("/get_policy", "-");
        // Five probe tasks fill the five core threads; running reaches 0 only when all of them run
        // at once.
        CountDownLatch running = new CountDownLatch(5);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 5; i++) {
            manager.getExecutor().execute(() -> {
                running.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        try {
            await(() -> {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    // Interrupts any thread stuck waiting on a Volley RequestFuture so that its
                    // fetch ends and releases its lock and thread.
                    if (Arrays.toString(thread.getStackTrace()).contains("RequestFuture.doGet")) thread.interrupt();
                }
                return running.getCount() == 0;
            });
        } finally {
            // Runs in finally so the probes exit and free the pool even if the await fails.
            release.countDown();
        }
        // Drops the settle answer, so no later test inherits it.
        server.clear();
    }

    void store(String json) {
        AppPrefs.getInstance(manager.appContext).putString("ad_policy_json", json);
        // Clearing the in-memory copy forces the next read to load the prefs just written.
        AdPolicyManager.cachedPolicy = null;
    }

    String stored() {
        return AppPrefs.getInstance(manager.appContext).getString("ad_policy_json", "");
    }

    /**
     * Parses the shared POLICY and overrides its id and expiry, which lets a test tell a stored
     * policy (id 5) apart from a fetched one (id 7).
     */
    static AdPolicy policy(int id, long expireTime) {
        AdPolicy policy = JSON.parseObject(POLICY, AdPolicy.class);
        policy.setPolicyId(id);
        policy.setExpireTime(expireTime);
        return policy;
    }

    /** Runs the task on a worker thread while the main looper (Volley's deliveries) runs. */
    static <T> T onWorker(Callable<T> task) throws Exception {
        // fetchPolicy waits for a Volley delivery on the main looper, so calling it on the test
        // thread while that thread also pumps the looper would deadlock.
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        await(future::isDone);
        try {
            return future.get();
        } catch (ExecutionException e) {
            // Unwrapping the cause lets tests catch AdException directly.
            throw (Exception) e.getCause();
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 seconds, running the pending main-looper messages every 20 ms; the
        // final assert fails the test on timeout.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void validPolicyIsKeptAndTheInvalidatorFetchesANewOne() throws Exception {
        store(JSON.toJSONString(policy(5, System.currentTimeMillis() + 60000)));
        server.answer("/get_policy", POLICY);
        // A stored policy that expires in 60 seconds is returned without any request reaching the
        // server.
        assertEquals(5, onWorker(manager::fetchPolicy).getPolicyId());
        assertTrue(server.received("/get_policy").isEmpty());

        // as APP runs it after an update
        manager.getExecutor().execute(new PolicyInvalidator(manager));
        // The invalidator finishes asynchronously; the test waits until the prefs hold the fetched
        // policy id 7.
        await(() -> stored().contains("\"policyId\":7"));
        AdPolicy fetched = AdPolicyManager.cachedPolicy;
        // The request body carries the package name and the device model.
        JSONObject body = JSON.parseObject(server.received("/get_policy").get(0));
        assertEquals(app.getPackageName(), body.getJSONObject("clientInfo").getString("packageName"));
        assertEquals(Build.MODEL, body.getJSONObject("deviceInfo").getString("model"));
        // ttl 2: expires in two hours
        long expiry = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2);
        // Allows 5 seconds of slack between when the fetch set the expiry and when this check
        // computes it.
        assertTrue(Math.abs(fetched.getExpireTime() - expiry) < 5000);
        // The copy written to prefs keeps the same expiry as the copy in memory.
        assertEquals(fetched.getExpireTime(), JSON.parseObject(stored(), AdPolicy.class).getExpireTime());
    }

    @Test
    public void expiredPolicyIsFetchedAndFailuresAreCode20000() throws Exception {
        // Expired by 1 ms, so fetchPolicy has to go to the server.
        AdPolicy old = policy(5, System.currentTimeMillis() - 1);
        assertTrue(old.isExpired());
        store(JSON.toJSONString(old));
        server.answer("/get_policy", POLICY);
        AdPolicy fetched = onWorker(manager::fetchPolicy);
        assertEquals(7, fetched.getPolicyId());
        assertFalse(fetched.isExpired());

        // Two failure cases: a body that is not JSON, and null, for which no answer is registered
        // at all; both must raise code 20000.
        for (String answer : new String[]{"not json", null}) {
            store("");
            server.clear();
            if (answer != null) server.answer("/get_policy", answer);
            try {
                onWorker(manager::fetchPolicy);
                fail();
            } catch (AdException e) {
                assertEquals(20000, e.code);
            }
        }
    }

    @Test
    public void bundledPolicyServesWhenNoneIsStored() {
        // Both an empty and an unparsable stored string fall back to the bundled policy.
        for (String stored : new String[]{"", "{broken"}) {
            store(stored);
            AdPolicy policy = manager.getPolicy();
            // stored with expiry 0, so the first chance to fetch replaces it
            assertEquals(0, policy.getExpireTime());
            assertTrue(policy.isExpired());
            // The bundled policy enables pages 14, 16, 19 and 20 and lists source 7 first for
            // each.
            for (int page : new int[]{14, 16, 19, 20}) {
                PlacementPolicy placement = policy.getPlacementPolicy(page);
                assertTrue(placement.isEnable());
                assertEquals(7, placement.getAds().get(0).getAdSources()[0]);
            }
            // The bundled fallback is also written to prefs, holding four placements.
            assertEquals(4, JSON.parseObject(stored(), AdPolicy.class).getPlacements().size());
        }
    }
}
