package ads.placement;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A looper thread; its handler is made on first use.
 */
final class LogThread extends HandlerThread {
    Handler handler;

    LogThread(String name) {
        super(name);
    }

    /**
     * getLooper waits until the started thread has its looper.
     */
    synchronized void ensureHandler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
    }
}
