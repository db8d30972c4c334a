package ads.placement;

import com.zenralix.ads.lib.formats.AbsNativeAd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loaded ads kept for later loads of their page and source.
 */
public final class AdCache {
    private static final AdCache instance = new AdCache();
    private final List<AbsNativeAd> ads = new CopyOnWriteArrayList<>();

    public static AdCache getInstance() {
        return instance;
    }

    public List<AbsNativeAd> getAds() {
        return ads;
    }
}
