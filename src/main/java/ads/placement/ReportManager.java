package ads.placement;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands each report to the reporters that selector picks for flags. Between start() and stop()
 * reports are held, and stop() hands them on; a stopped manager hands them on at once.
 */
final class ReportManager {
    int flags;
    Context context;
    ReporterSelector selector;
    private List<Runnable> held;

    synchronized void start() {
        if (held == null) {
            held = new ArrayList<>();
        }
    }

    void stop() {
        List<Runnable> reports;
        synchronized (this) {
            reports = held;
            held = null;
        }
        if (reports != null) {
            for (Runnable report : reports) {
                report.run();
            }
        }
    }

    void sendEvent(String name, Map<String, String> params) {
        post(() -> {
            for (BaseReporter reporter : selector.select(flags)) {
                reporter.sendEvent(name, params);
            }
        });
    }

    void logEventType(String eventType) {
        post(() -> {
            for (BaseReporter reporter : selector.select(flags)) {
                reporter.logEventType(eventType);
            }
        });
    }

    /**
     * The attribution becomes user properties; a null map still refreshes them.
     */
    void sendAttribution(Map<String, String> attribution) {
        post(() -> {
            for (BaseReporter reporter : selector.select(flags)) {
                reporter.setUserProperties(attribution);
            }
        });
    }

    private void post(Runnable report) {
        synchronized (this) {
            if (held != null) {
                held.add(report);
                return;
            }
        }
        report.run();
    }
}
