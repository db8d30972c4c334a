package ads.placement;

import android.app.Activity;

/**
 * Tracks an app launch each time the app comes to the foreground.
 */
public final class AppsFlyerTracker$1 implements ActivityLifecycleTracker.Listener {
    final AppsFlyerTracker tracker;

    public AppsFlyerTracker$1(AppsFlyerTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onForeground(Activity activity) {
        tracker.trackAppLaunch(activity.getApplicationContext());
    }
}
