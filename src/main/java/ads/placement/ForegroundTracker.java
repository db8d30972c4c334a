package ads.placement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the analytics client when an activity of the app resumes (the app comes to the
 * foreground) and pauses (it leaves it).
 */
final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private final AnalyticsClient client;

    ForegroundTracker(AnalyticsClient client) {
        this.client = client;
        client.foregroundTrackingEnabled = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        client.onEnterForeground(System.currentTimeMillis());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        client.onExitForeground(System.currentTimeMillis());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
