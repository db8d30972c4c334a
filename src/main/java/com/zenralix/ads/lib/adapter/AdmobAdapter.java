/*
 * Loads native ads from the AdMob unit named in the bundle and returns a future right away. The
 * loader is built and started on the main thread. Each loaded ad is wrapped as a source-4 ad
 * tagged with the page id. The future completes with the list once as many ads as
 * key_expected_count have arrived, or fails when the SDK reports a load error.
 */
package com.zenralix.ads.lib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.utils.AdException;

import java.util.ArrayList;
import java.util.List;

import ads.placement.AdFuture;
import ads.placement.AdSourceRequest;

/**
 * Ad source 4: native ads of the bundle's AdMob unit, loaded on the main thread as the SDK needs.
 */
public final class AdmobAdapter {

    public AdFuture<AbsNativeAd> loadAd(final Context context, final Bundle bundle, AdSourceRequest<? extends AbsNativeAd> sourceRequest) {
        final AdFuture<AbsNativeAd> future = new AdFuture<>();
        // Read once here and used both as the number of ads asked from the SDK and as the
        // completion threshold.
        final int count = bundle.getInt("key_expected_count");
        // Shared by the load callback below; complete hands over this same list.
        final List<AbsNativeAd> ads = new ArrayList<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdLoader loader = new AdLoader.Builder(context, bundle.getString("key_admob_unit"))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                                // Only the headline is carried over; the package name and both
                                // images stay null.
                                AbsNativeAd nativeAd = new AbsNativeAd(4, ad.getHeadline(), null, null, null) {
                                };
                                // The page id travels in the extras under pageId; the pageId field
                                // itself is not set here.
                                nativeAd.getExtras().putInt("pageId", bundle.getInt("key_page_id"));
                                ads.add(nativeAd);
                                // For example, with key_expected_count 3 the future completes when
                                // the third ad arrives.
                                if (ads.size() >= count) future.complete(ads);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A load failure reported by the SDK fails the future, with the
                                // SDK's error code in the message.
                                future.completeExceptionally(new AdException("admob error " + errorCode));
                            }
                        }).build();
                // Asks the SDK for count ads in one request.
                loader.loadAds(new AdRequest.Builder().build(), count);
            }
        });
        return future;
    }
}
