package ads.placement;

import com.zenralix.ads.lib.formats.AbsNativeAd;

/**
 * Settings for one ad source's request, kept in AdRequest.sources; the app sets none, so the
 * adapters get null.
 */
public class AdSourceRequest<T extends AbsNativeAd> {
}
