package ads.placement;

import java.util.Map;

/**
 * The ad code's event tracker. Its reporter and delegate hand each event to EventReporter, so the
 * ad-load and store-forward events leave through the analytics client like the app's own.
 */
public final class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public interface Reporter {
        void logEvent(String name, Map<String, String> params);
    }

    public interface Delegate {
        void track(Map<String, String> params, String name);
    }

    public Reporter reporter = EventReporter::reportEventWithParams;
    public Delegate delegate = (params, name) -> EventReporter.reportEventWithParams(name, params);

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Adds the ad config's channel; one key, so BoundedMap(5) callers with three keys keep theirs.
     */
    public static void appendCommonParams(Map<String, String> params) {
        params.put("channel", AdConfig.getInstance().channel);
    }
}
