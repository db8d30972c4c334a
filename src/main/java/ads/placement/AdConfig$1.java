package ads.placement;

import android.net.Uri;

/**
 * The ad config's response handler of RequestDispatcher: hands each result to the request's
 * listener, logging it in debug mode.
 */
public final class AdConfig$1 implements ForwardRequest.ResolveCallback {
    private final AdConfig config;

    public AdConfig$1(AdConfig config) {
        this.config = config;
    }

    @Override
    public void onAdLinkResolved(ForwardRequest request, boolean success, Uri uri, String message, boolean paid) {
        if (config.debugMode) {
            Logger.debug("forward " + request.packageName + ": " + success + " " + uri + " " + message);
        }
        request.listener.onAdLinkResolved(request, success, uri, message, paid);
    }
}
