package ads.placement;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Attribution tracker: each app launch is sent to the attribution service, and the conversion
 * data it answers goes to the conversion listeners.
 */
public final class AppsFlyerTracker {
    private static final AppsFlyerTracker instance = new AppsFlyerTracker();
    /**
     * Set once the lifecycle hook is installed.
     */
    public ActivityLifecycleTracker.Listener lifecycleListener;
    private final Set<ConversionListener> conversionListeners = new LinkedHashSet<>();
    private Context context;
    private Context deviceContext;
    private Context trackingContext;

    /**
     * Tracks an app launch each time the app comes to the foreground.
     */
    public static final class LaunchListener implements ActivityLifecycleTracker.Listener {
        final AppsFlyerTracker tracker;

        public LaunchListener(AppsFlyerTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onForeground(Activity activity) {
            tracker.trackAppLaunch(activity.getApplicationContext());
        }
    }

    public static AppsFlyerTracker getInstance() {
        return instance;
    }

    public static void setProperty(String key, String value) {
        AppPrefs.getInstance().properties.put(key, value);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDeviceContext(Context deviceContext) {
        this.deviceContext = deviceContext;
    }

    public void setTrackingContext(Context trackingContext) {
        this.trackingContext = trackingContext;
    }

    public synchronized void setConversionListener(ConversionListener listener) {
        conversionListeners.clear();
        conversionListeners.add(listener);
    }

    public synchronized void registerConversionListener(ConversionListener listener) {
        conversionListeners.add(listener);
    }

    public void trackAppLaunch(Context context) {
        Map<String, String> data = AppsFlyerSdk.trackLaunch(trackingContext != null ? trackingContext : context);
        for (ConversionListener listener : new ArrayList<>(conversionListeners)) {
            listener.onConversionData(data);
        }
    }

    /**
     * Push tokens come from Google's messaging service, which this app does not bundle.
     */
    public void requestGcmToken(Context context) {
        Logger.warn("no messaging service to request a token from");
    }
}
