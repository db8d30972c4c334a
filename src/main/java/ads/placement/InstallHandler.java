package ads.placement;

import android.content.Context;

public final class InstallHandler {
    /**
     * The parallel app the user was sent to get is now installed: reported once per watch.
     */
    public static void onParallelInstalled(Context context) {
        EventReporter.reportParallelInstalled("event_parallel_installed", true);
    }
}
