// Stand-in for Facebook Audience Network, which can't be had here: only what the app calls. It gives no ads.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Fails at once: no fill.
     */
    public void loadAds() {
        listener.onAdError(new AdError("No Fill"));
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
