/*
 * Tests that events reach the collector at the stub server's /api path with their properties, user
 * id, device id and user properties. awaitEvent polls the recorded upload bodies while running
 * main-looper messages, and the other tests in this package reuse it. A second test checks that an
 * attribution is sent only once, that an ad event without a category is filled in, and that a
 * network saved in the setup preferences shows up in later events' user properties.
 */
package ads.placement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import localserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReportingTest {
    private final StubServer server = StubServer.start();

    /**
     * The first upload to the collector of the event name whose JSON contains needle.
     */
    public static JSONObject awaitEvent(String name, String needle) throws Exception {
        // Gives uploads up to 20 seconds, running main-looper messages every 50 ms.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each pass rescans every recorded body, so an upload from earlier in the run also
            // matches; an empty needle matches any event with the given name.
            for (String body : StubServer.start().received("/api")) {
                JSONObject event = new JSONObject(body);
                if (name.equals(event.getString("event_type")) && body.contains(needle)) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        // An AssertionError fails the calling test with the name and needle it was looking for.
        throw new AssertionError(name + " with " + needle + " was not uploaded");
    }

    /**
     * Pairs arguments as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void eventReachesCollector() throws Exception {
        // the reporter sets the Android ID, which Robolectric leaves null
        AnalyticsClient client = AnalyticsClient.getInstance();
        client.runAsync(new AnalyticsClient.SetUserIdTask(client, "user-1"));
        EventReporter.reportEventWithParams("event_test", map("color", "blue-1"));
        JSONObject event = awaitEvent("event_test", "blue-1");
        assertEquals("blue-1", event.getJSONObject("event_properties").getString("color"));
        // The reporter adds the app's version name to every event's properties.
        assertEquals("1.0.3448", event.getJSONObject("event_properties").getString("version_name"));
        assertEquals("user-1", event.getString("user_id"));
        assertEquals(client.getDeviceId(), event.getString("device_id"));
        // With no channel set, the user properties report channel "0".
        assertEquals("0", event.getJSONObject("user_properties").getString("channel"));
        // the ad code's events leave the same way
        AnalyticsTracker.getInstance().reporter.logEvent("event_ad_info_load", map("pageId", "page-7"));
        awaitEvent("event_ad_info_load", "page-7");
        // the collector's answer reaches the client
        byte[] direct = "{\"event_type\":\"event_direct\"}".getBytes("UTF-8");
        // sendPayload returns the collector's reply as a pair whose second element is the status
        // text.
        assertEquals("success", AmplitudeReporter.getInstance(RuntimeEnvironment.getApplication()).sendPayload(direct).second);
    }

    @Test
    public void attributionOnceAdCategoryAndNetworkRefresh() throws Exception {
        server.clear();
        // Robolectric gives each test new preferences: listen on them as the reporter did on the first
        AmplitudeReporter reporter = AmplitudeReporter.getInstance(RuntimeEnvironment.getApplication());
        // Registers a new listener for the reporter on this test's preferences, in the same way
        // the reporter was registered the first time.
        SetupHelper.PrefsChangeListener listener = new SetupHelper.PrefsChangeListener(reporter);
        SetupHelper.getInstance().listeners.put(reporter, listener);
        SetupHelper.getInstance().prefs.registerOnSharedPreferenceChangeListener(listener);
        // The name is unique to this run, so a match cannot come from an earlier test's upload.
        String network = "net" + System.nanoTime();
        // Clears the sent flag so that the first of the two calls below sends the attribution.
        SetupHelper.getInstance().putBoolean("has_log_apps_flyer_attribution", false);
        // Sent twice on purpose: the count at the end must still be 1, because the flag stops the
        // repeat.
        EventReporter.reportAttribution(map("media_source", network, "af_status", "Non-organic"));
        EventReporter.reportAttribution(map("media_source", network, "af_status", "Non-organic"));
        assertEquals(network, SetupHelper.getInstance().getString("ad_channel_net_work"));

        EventReporter.reportAdEvent(map("action", "show"));
        EventReporter.reportAdEvent(map("action", "click", "category", "banner"));
        // An ad event sent without a category is uploaded with "unKnown"; an explicit category is
        // kept.
        assertEquals("unKnown", awaitEvent("adEvents", "show").getJSONObject("event_properties").getString("category"));
        assertEquals("banner", awaitEvent("adEvents", "click").getJSONObject("event_properties").getString("category"));

        // the stored network change reaches the user properties through the log thread
        Thread.sleep(300);
        // A probe event sent after the wait carries the current user properties, which lets the
        // test read them back.
        EventReporter.logEventType("event_probe");
        JSONObject user = awaitEvent("event_probe", "").getJSONObject("user_properties");
        assertEquals(network, user.getString("ad_channel_net_work"));
        assertEquals(network, user.getString("af_media_source"));
        // Counts every recorded upload of the attribution event name; exactly one must exist.
        int sent = 0;
        for (String body : server.received("/api")) {
            sent += body.contains("\"event_apps_flyer_attribution\"") ? 1 : 0;
        }
        assertEquals(1, sent);
    }
}
