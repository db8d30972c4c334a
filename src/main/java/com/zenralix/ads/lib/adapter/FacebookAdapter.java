/*
 * Loads a batch of native ads from the Facebook placement named in the bundle and returns a future
 * at once. The manager is created and started on the main thread. When the batch arrives, each
 * unique ad becomes a source-3 ad that carries only its headline, plus the page id in its extras.
 * An error fails the future instead.
 */
package com.zenralix.ads.lib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.utils.AdException;

import java.util.ArrayList;
import java.util.List;

import ads.placement.AdFuture;
import ads.placement.AdSourceRequest;

/**
 * Ad source 3: native ads of the bundle's Facebook placement, loaded on the main thread.
 */
public final class FacebookAdapter {

    public AdFuture<AbsNativeAd> loadAd(final Context context, final Bundle bundle, AdSourceRequest<? extends AbsNativeAd> sourceRequest) {
        final AdFuture<AbsNativeAd> future = new AdFuture<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The manager is asked for key_expected_count ads and may deliver fewer.
                final NativeAdsManager manager = new NativeAdsManager(context,
                        bundle.getString("key_facebook_placement_id"), bundle.getInt("key_expected_count"));
                manager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        List<AbsNativeAd> ads = new ArrayList<>();
                        // Takes exactly getUniqueNativeAdCount ads through nextNativeAd; counting
                        // down only sets how many times the loop runs. For example, 2 unique ads
                        // give a list of 2 even if 5 were asked for.
                        for (int i = manager.getUniqueNativeAdCount(); i > 0; i--) {
                            AbsNativeAd ad = new AbsNativeAd(3, manager.nextNativeAd().getAdHeadline(), null, null, null) {
                            };
                            ad.getExtras().putInt("pageId", bundle.getInt("key_page_id"));
                            ads.add(ad);
                        }
                        // Completes even with an empty list when no unique ad came back.
                        future.complete(ads);
                    }

                    @Override
                    public void onAdError(AdError error) {
                        // The SDK's error message becomes the message of the AdException.
                        future.completeExceptionally(new AdException(error.getErrorMessage()));
                    }
                });
                manager.loadAds();
            }
        });
        return future;
    }
}
