package ads.placement;

import com.zenralix.ads.lib.formats.AbsNativeAd;

import java.util.List;

/**
 * Told on the main thread of the ads a PageAdLoader loaded, or that it got none.
 */
public interface AdListener {
    void onLoaded(List<AbsNativeAd> ads);

    void onError();
}
