package ads.placement;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Process-wide ad settings, filled by the application at start.
 */
public final class AdConfig {
    private static final AdConfig instance = new AdConfig();

    public Context context;
    public String appKey;
    public String partner;
    public String appId;
    public String channel;
    public String adMobAppId;
    public boolean debugMode;
    public double startTimestamp;
    public double endTimestamp;
    /**
     * 0 sends policy requests as SecurePolicyRequest, any other value as PolicyRequest.
     */
    public int secureRate;
    public Object launchListener;
    public PolicyHolder policyHolder;
    public PolicyProvider policyProvider;

    public interface PolicyProvider {
        String getPolicy();
    }

    /**
     * The ad config's response handler of RequestDispatcher: hands each result to the request's
     * listener, logging it in debug mode.
     */
    public static final class ResponseHandler implements ForwardRequest.ResolveCallback {
        private final AdConfig config;

        public ResponseHandler(AdConfig config) {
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

    public static AdConfig getInstance() {
        return instance;
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * The policy server URL from the provider, or "" while none is set.
     */
    public String getPolicyUrl() {
        return policyProvider == null ? "" : policyProvider.getPolicy();
    }
}
