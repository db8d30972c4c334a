/*
 * Loads native ads for one placement (pageId) under the current ad policy and applies its show
 * timing. load runs on the shared pool, refreshes the policy when needed and walks the placement's
 * AdInfo entries. For each entry, loadByAdInfo races its ad sources: cached ads win at once;
 * otherwise each source's AdFuture is awaited in order, and collectReadyAds takes the first
 * finished future that has ads. The collected ads are tagged, their images are optionally warmed,
 * and the listener is called on the main thread. canShow and recordShown share last-show
 * timestamps through AppPrefs, so those rules hold across loader instances.
 */
package ads.placement;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.model.AdInfo;
import com.zenralix.ads.lib.model.AdPolicy;
import com.zenralix.ads.lib.model.PlacementPolicy;
import com.zenralix.ads.lib.utils.AdException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class PageAdLoader {

    /**
     * 传给每个已加载广告的自动刷新标志
     */
    public boolean autoRefresh = false;

    protected int pageId;
    protected Context context;
    /**
     * Taken from the manager when the loader is built. load replaces it when it is missing or when
     * a fresher copy is available.
     */
    private AdPolicy policy;
    /**
     * Bound to the main looper. Every listener callback and every image fetch is posted through
     * it.
     */
    private Handler mainHandler;
    /**
     * Holds its own policy reference, which load brings in step with this loader's policy after
     * the placement checks pass.
     */
    private PageState pageState;


    /**
     * @param context 上下文
     * @param pageId  预定义的广告位ID
     */
    public PageAdLoader(Context context, int pageId) {
        this.context = context;
        this.pageId = pageId;
        this.policy = AdPolicyManager.getInstance(context).getPolicy();
        this.mainHandler = new Handler(context.getMainLooper());
        this.pageState = new PageState(policy, pageId);
    }

    /**
     * 记录广告位已被展示
     */
    public final void recordShown() {
        if (pageState != null) {
            // Only pages 14, 16, 19 and 20 have a timestamp key, and any other id records nothing.
            // canShow reads the keys of 14, 19 and 20.
            switch (pageState.pageId) {
                case 14:
                    AppPrefs.getInstance(context).putLong("interstitial_ad_last_show_time", System.currentTimeMillis());
                    break;
                case 16:
                    AppPrefs.getInstance(context).putLong("message_ad_last_show_time", System.currentTimeMillis());
                    break;
                case 19:
                    AppPrefs.getInstance(context).putLong("unlock_ad_last_show_time", System.currentTimeMillis());
                    break;
                case 20:
                    AppPrefs.getInstance(context).putLong("application_ad_last_show_time", System.currentTimeMillis());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 该广告位是否符合展示条件
     *
     * @return 符合策略下发的冷却，展示间隔要求
     */
    public final boolean canShow() {
        if (pageState != null) {
            // The timing checks run when the policy is missing or expired, when there is no
            // placement policy, or when the placement is enabled. Only a disabled placement under
            // a live policy returns false before the switch.
            if (pageState.policy == null || pageState.policy.isExpired()
                    || pageState.getPlacementPolicy() == null || pageState.getPlacementPolicy().isEnable()) {
                // 插屏与应用广告位需满足自身展示间隔，并与其他广告位保持冷却
                switch (pageState.pageId) {
                    case 14:
                        // Page 14 needs a placement policy, more than its show interval since it
                        // last showed, and more than the cooldown since pages 19 and 20 showed.
                        // Example: with an interval of 60000 and a last show 45000 ms ago, it
                        // returns false. Math.abs counts a stored time ahead of the clock as
                        // elapsed distance too.
                        return pageState.getPlacementPolicy() != null
                                && Math.abs(System.currentTimeMillis()
                                - AppPrefs.getInstance(context).getLong("interstitial_ad_last_show_time")) > pageState.getShowInterval()
                                && Math.abs(System.currentTimeMillis()
                                - AppPrefs.getInstance(context).getLong("unlock_ad_last_show_time")) > pageState.getCooldown()
                                && Math.abs(System.currentTimeMillis()
                                - AppPrefs.getInstance(context).getLong("application_ad_last_show_time")) > pageState.getCooldown();
                    case 20:
                        // Mirror of page 14: page 20 checks its own interval and keeps the
                        // cooldown from pages 19 and 14.
                        return pageState.getPlacementPolicy() != null
                                && Math.abs(System.currentTimeMillis()
                                - AppPrefs.getInstance(context).getLong("application_ad_last_show_time")) > pageState.getShowInterval()
                                && Math.abs(System.currentTimeMillis()
                                - AppPrefs.getInstance(context).getLong("unlock_ad_last_show_time")) > pageState.getCooldown()
                                && Math.abs(System.currentTimeMillis()
                                - AppPrefs.getInstance(context).getLong("interstitial_ad_last_show_time")) > pageState.getCooldown();
                    default:
                        // Other pages have no timing rule and may always show once the policy test
                        // above passes.
                        return true;
                }
            }
        }
        return false;
    }

    private int getPolicyId() {
        return policy != null ? policy.getPolicyId() : 0;
    }

    private PlacementPolicy getPlacementPolicy() {
        return policy != null ? policy.getPlacementPolicy(pageId) : null;
    }

    /**
     * Reads the shared AdCache without removing anything and stops once remain reaches zero. With
     * remain 2 and three matches, it returns the first two. The check comes after each ad, so a
     * remain of 0 or less looks only at the first cached ad and returns it if it matches.
     */
    private List<AbsNativeAd> getCachedAds(int adSource, int remain) {
        List<AbsNativeAd> ads = new ArrayList<>();
        for (AbsNativeAd ad : AdCache.getInstance().getAds()) {
            if (ad.getAdSource() == adSource && ad.getPageId() == pageId) {
                ads.add(ad);
                remain--;
            }
            if (remain <= 0) break;
        }
        return ads;
    }

    protected abstract AdFuture<? extends AbsNativeAd> createFuture(final AdInfo adInfo, int expectedCount, int adSource, AdSourceRequest<? extends AbsNativeAd> sourceRequest);

    /**
     * Outcome of the first pass for one source: cachedAds is filled, or future holds a started
     * load, or neither when createFuture threw.
     */
    static final class SourceResult {
        int source;
        AdFuture<? extends AbsNativeAd> future;
        List<AbsNativeAd> cachedAds;
        private SourceResult() {
            cachedAds = new ArrayList<>();
        }
    }

    /**
     * Works in two passes. The first checks the cache or starts a future for every source in
     * adInfo's order before anything is awaited, so network loads run side by side. The second
     * walks the sources in that same order and stops at the first source with cached ads, or as
     * soon as any finished future has ads. Returns an empty list when nothing arrived and no error
     * was recorded.
     */
    private List<AbsNativeAd> loadByAdInfo(final AdInfo adInfo, final AdRequest request, int expectedCount) {
        Log.d("ps-ad", "loadByAdInfo ==================== pageId : " + pageId);
        if (adInfo == null) {
            throw new AdException("AdInfo can not be null", 20000);
        }
        final List<AbsNativeAd> results = new ArrayList<>(expectedCount);
        final List<SourceResult> sourceResults = new ArrayList<>();
        ErrorHolder<AdException> errorHolder = new ErrorHolder<>();

        long startTime = SystemClock.elapsedRealtime();
        for (final int adSource : adInfo.getAdSources()) {
            SourceResult sourceResult = new SourceResult();
            sourceResult.source = adSource;
            try {
                List<AbsNativeAd> cached = getCachedAds(adSource, expectedCount);
                if (cached.size() > 0) {
                    Log.d("ps-ad", "ad network " + adSource + " has cache");
                    sourceResult.cachedAds.addAll(cached);
                } else {
                    Log.d("ps-ad", "ad network " + adSource + " no cache, load fresh ads");
                    AdSourceRequest<? extends AbsNativeAd> sourceRequest = request.sources.get(adSource);
                    sourceResult.future = createFuture(adInfo, expectedCount, adSource, sourceRequest);
                }
            } catch (AdException e) {
                errorHolder.error = e;
            }
            sourceResults.add(sourceResult);
        }

        final List<AdFuture<? extends AbsNativeAd>> futures = new ArrayList<>();
        if (sourceResults.size() > 0) {
            // The wait budget restarts here, once every future has been started.
            startTime = SystemClock.elapsedRealtime();
            boolean found = false;
            for (int i = 0; i < sourceResults.size() && !found; i++) {
                SourceResult result = sourceResults.get(i);
                if (result.cachedAds.size() > 0) {
                    Log.d("ps-ad", "cache got with network " + result.source);
                    results.addAll(result.cachedAds);
                    found = true;
                } else if (result.future != null) {
                    AdFuture<? extends AbsNativeAd> future = result.future;
                    try {
                        int adSource = result.source;
                        // getServerWaitTime(i) is a budget for this position, counted from the
                        // restart, so time spent on earlier sources is subtracted: a budget of
                        // 3000 after 1200 ms spent leaves 1800.
                        long timeout = adInfo.getServerWaitTime(i);
                        if (timeout > 0) {
                            timeout += startTime - SystemClock.elapsedRealtime();
                        }
                        // A budget that is already used up, or that was 0 or less to begin with,
                        // becomes 6000 ms.
                        timeout = timeout <= 0 ? 6000 : timeout;
                        Log.d("ps-ad", "network " + adSource + " future wait " + timeout);
                        future.await(timeout, TimeUnit.MILLISECONDS);
                        futures.add(future);
                    } catch (InterruptedException | ExecutionException e) {
                        errorHolder.error = new AdException(e.getMessage());
                    } catch (TimeoutException e) {
                        // A future that timed out stays in the list, so later polling can still
                        // take its ads once it finishes.
                        futures.add(future);
                        errorHolder.error = new AdException(e.getMessage());
                    } catch (AdException e) {
                        errorHolder.error = e;
                    }
                    // Checks every future awaited so far, not only this one, so an earlier source
                    // that has finished since can still supply the ads.
                    found = collectReadyAds(futures, results, errorHolder);
                }
            }

            // Polls every 300 ms until some future yields ads, and gives up 10 s after the
            // restart. If no future was ever added, this waits out the full 10 s.
            while (!found) {
                SystemClock.sleep(300);
                found = collectReadyAds(futures, results, errorHolder);
                if (SystemClock.elapsedRealtime() - startTime >= 10000) {
                    break;
                }
            }
        }
        long loadTime = SystemClock.elapsedRealtime() - startTime;
        // An error surfaces only when nothing was collected, and only the most recent one, because
        // each error overwrites the last. When ads and errors are both present, the ads are
        // returned and the errors are dropped.
        if (results.size() <= 0 && errorHolder.error != null) {
            Log.d("ps-ad", "load exception " + errorHolder.error.getMessage());
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            int policyId = getPolicyId();
            if (tracker.reporter != null) {
                Map<String, String> params = new HashMap<>();
                if (errorHolder.error instanceof AdException && errorHolder.error.getMessage() != null) {
                    params.put("exception", errorHolder.error.getMessage());
                }
                params.put("loadTime", String.valueOf(loadTime));
                params.put("pageId", String.valueOf(pageId));
                params.put("policyId", String.valueOf(policyId));
                params.put("result", "false");
                AnalyticsTracker.appendCommonParams(params);
                tracker.reporter.logEvent("event_ad_info_load", params);
            }
            throw errorHolder.error;
        } else {
            // Success is logged once per ad, and each event repeats the shared load time.
            for (AbsNativeAd result : results) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                int policyId = getPolicyId();
                if (tracker.reporter != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("loadTime", String.valueOf(loadTime));
                    params.put("pageId", String.valueOf(result.getExtras().getInt("pageId")));
                    params.put("policyId", String.valueOf(policyId));
                    params.put("adType", String.valueOf(result.getAdType().ordinal));
                    params.put("adSource", String.valueOf(result.getAdSource()));
                    params.put("adTitle", String.valueOf(result.getTitle()));
                    params.put("result", "true");
                    AnalyticsTracker.appendCommonParams(params);
                    tracker.reporter.logEvent("event_ad_info_load", params);
                }
                Log.d("ps-ad", "loadByAdInfo return loadTime " + loadTime + " " + result.toString() + " title " + result.getTitle());
            }
        }
        Log.d("ps-ad", "loadByAdInfo return loadTime " + loadTime);
        return results;
    }

    /**
     * Appends the ads of only the first done future with a non-empty result, then returns true.
     * Unfinished futures are skipped. A failing future records its error, and the scan goes on to
     * the next one.
     */
    private static boolean collectReadyAds(final List<AdFuture<? extends AbsNativeAd>> futures,
                                           final List<AbsNativeAd> results,
                                           final ErrorHolder<AdException> errorHolder) {
        boolean avail = false;
        for (AdFuture<? extends AbsNativeAd> future : futures) {
            if (!future.isDone()) continue;
            try {
                List<? extends AbsNativeAd> result = future.getResult();
                if (result.size() <= 0) continue;
                results.addAll(result);
                avail = true;
                break;
            } catch (InterruptedException | ExecutionException e) {
                errorHolder.error = new AdException(e.getMessage());
            } catch (AdException e) {
                errorHolder.error = e;
            }
        }
        return avail;
    }

    public final void load(final AdRequest request) {
        // Runs on the shared pool. The lock is the runtime class, so loads of the same subclass
        // run one after another across all instances, each of which may block for many seconds
        // inside loadByAdInfo.
        AdPolicyManager.getInstance(context).getExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    synchronized (PageAdLoader.this.getClass()) {
                        // This exception is caught below. No listener call happens for a null
                        // request.
                        if (request == null) {
                            throw new IllegalArgumentException("load parameter can not be null");
                        }

                        if (!NetUtil.isNetworkAvailable(context)) {
                            notifyError(request, new AdException("network err", 10000));
                            return;
                        }

                        // With no policy at all, the fetch happens inline, and a failure ends in
                        // the outer catch. With an expired policy, it looks at the manager's copy:
                        // if that is also expired, a refresh is queued and this load goes on with
                        // the expired policy; otherwise the fresher copy is adopted.
                        if (policy == null) {
                            policy = AdPolicyManager.getInstance(context).fetchPolicy();
                        } else if (policy.isExpired()) {
                            if (AdPolicyManager.getInstance(context).getPolicy().isExpired()) {
                                final AdPolicyManager manager = AdPolicyManager.getInstance(context);
                                manager.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            manager.fetchPolicy();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            } else {
                                policy = AdPolicyManager.getInstance(context).getPolicy();
                            }
                        }

                        // A missing placement, a missing ad list or a disabled placement each ends
                        // the load with onError before any ad source is asked.
                        PlacementPolicy placementPolicy = getPlacementPolicy();
                        if (placementPolicy == null || placementPolicy.getAds() == null) {
                            notifyError(request, new AdException("placement policy null", 20000));
                            return;
                        }

                        if (!placementPolicy.isEnable()) {
                            notifyError(request, new AdException("placement policy disable", 20000));
                            return;
                        }

                        // Keeps canShow working from the same policy that this load used.
                        if (pageState != null) pageState.policy = policy;

                        final List<AbsNativeAd> ads = new ArrayList<>();
                        AdException ex = new AdException("unknown");
                        // count drops as ads arrive, so later AdInfo entries ask only for what is
                        // still missing, and never below 0. Every entry is still tried.
                        int count = request.count;
                        for (AdInfo adInfo : getPlacementPolicy().getAds()) {
                            try {
                                List<AbsNativeAd> temps = loadByAdInfo(adInfo, request, count);
                                if (temps.size() > 0) {
                                    ads.addAll(temps);
                                    // Example: a count of 3 with two ads back leaves 1; five ads
                                    // back for a request of 3 leave 0, not -2.
                                    count = Math.max(0, count - temps.size());
                                }
                            } catch (AdException e) {
                                ex = e;
                            }
                        }

                        if (ads.size() > 0) {
                            try {
                                List<AbsNativeAd.Image> resources = new ArrayList<>();
                                for (AbsNativeAd ad : ads) {
                                    // The page and policy ids go in both through setters and into
                                    // extras. The success analytics in loadByAdInfo read the
                                    // pageId from extras.
                                    ad.setAutoRefresh(autoRefresh);
                                    ad.markLoaded();
                                    ad.setPageId(pageId);
                                    ad.getExtras().putInt("policyId", getPolicyId());
                                    ad.getExtras().putInt("pageId", pageId);
                                    // Only NativeAdMarker ads add their icon and main images to
                                    // the preload list.
                                    if (ad instanceof NativeAdMarker) {
                                        resources.add(ad.getIconImage());
                                        resources.add(ad.getMainImage());
                                    }
                                }
                                // Any failure while tagging or preloading is swallowed, so the ads
                                // are still delivered.
                                if (resources.size() > 0 && request.preloadImages) {
                                    preloadImages(resources);
                                }
                            } catch (Exception ignored) {
                            }
                            // The listener gets the list on the main thread. The worker releases
                            // the class lock right after posting, without waiting for delivery.
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (request != null && request.listener != null) {
                                        request.listener.onLoaded(ads);
                                    }
                                }
                            });
                        } else {
                            notifyError(request, ex);
                        }
                    }
                } catch (Exception e) {
                    // Reached by the null-request check and by failures not handled inside, such
                    // as the AdException that fetchPolicy throws when no policy exists yet.
                    e.printStackTrace();
                    notifyError(request, new AdException(e.getMessage()));
                }
            }
        });
    }

    private void notifyError(final AdRequest request, final AdException error) {
        // Posts to the main thread and does nothing when there is no request or no listener.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (request != null && request.listener != null) {
                    request.listener.onError();
                }
            }
        });
    }

    /**
     * Called on the worker thread. Each fetch is posted to the main thread, since Volley's
     * ImageLoader must be used there. The worker then waits at most 1 second on a latch that each
     * success or error counts down, and the ads are delivered afterwards whether or not every
     * image arrived.
     */
    private void preloadImages(List<AbsNativeAd.Image> resources) {
        if (resources.size() == 0) return;

        final CountDownLatch latch = new CountDownLatch(resources.size());
        for (final AbsNativeAd.Image resource : resources) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    ImageQueue.init(context);
                    ImageQueue.getImageLoader().get(resource.url, new ImageLoader.ImageListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            latch.countDown();
                        }

                        @Override
                        public final void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // A bitmap that arrives is also put into ImageQueue.imageCache under
                            // its request URL. If that cache is null, the callback throws before
                            // countDown, and the latch then runs out its full second.
                            if (response != null && !TextUtils.isEmpty(response.getRequestUrl()) && response.getBitmap() != null) {
                                if (ImageQueue.imageCache == null) {
                                    throw new IllegalStateException("ImageLoader not initialized");
                                }
                                ImageQueue.imageCache.put(response.getRequestUrl(), response.getBitmap());
                            }
                            latch.countDown();
                        }
                    }, resource.maxWidth, resource.maxHeight);
                }
            });
        }

        try {
            latch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
