/*
 * Wraps another resolve callback and reposts each result to the main looper, so a link resolved on
 * a worker thread reaches its callback on the UI thread.
 */
package ads.placement;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands a resolved link to its callback on the main thread.
 */
public final class ForwardListener implements ForwardRequest.ResolveCallback {
    private final ForwardRequest.ResolveCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ForwardListener(ForwardRequest.ResolveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdLinkResolved(ForwardRequest request, boolean success, Uri uri, String message, boolean paid) {
        // Returns at once. The callback runs later, after whatever the main thread already has
        // queued.
        mainHandler.post(() -> callback.onAdLinkResolved(request, success, uri, message, paid));
    }
}
