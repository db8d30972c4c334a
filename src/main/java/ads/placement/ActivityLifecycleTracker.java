/*
 * Counts the application's started activities and calls every registered listener when that count
 * goes from zero to one, meaning the app has just come to the foreground. init must run first:
 * until then getInstance returns null. Each later init makes and registers a fresh tracker whose
 * count and listeners start empty.
 */
package ads.placement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners each time the app comes to the foreground (its first started activity).
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityLifecycleTracker instance;
    /**
     * Copy-on-write, so a listener can be added while onActivityStarted is iterating the list.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;

    public interface Listener {
        void onForeground(Activity activity);
    }

    public static synchronized void init(Application application) {
        instance = new ActivityLifecycleTracker();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static synchronized ActivityLifecycleTracker getInstance() {
        return instance;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count. The first start after all activities stopped (0
        // to 1) notifies the listeners. A second activity starting while one is visible (1 to 2)
        // does not.
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Without this decrement the count would never return to zero, and no later foreground
        // would be reported.
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
