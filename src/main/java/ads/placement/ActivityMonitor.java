package ads.placement;

import com.zenralix.md.client.ActivityCallback;

import java.util.ArrayList;

/**
 * The target app's activity events: the host's activity hooks call every registered callback.
 */
public final class ActivityMonitor {
    public static ActivityMonitor instance;
    public final Callbacks callbacks = new Callbacks();

    public static final class Callbacks extends ArrayList<ActivityCallback> {
        public void registerCallback(ActivityCallback callback) {
            add(callback);
        }
    }
}
