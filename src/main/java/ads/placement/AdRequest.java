/*
 * Holds the options for one PageAdLoader.load call: how many ads to gather, whether to preload
 * their images, optional per-source requests keyed by ad source id, and the listener. The Builder
 * sets fields on the one AdRequest it creates.
 */
package ads.placement;

import com.zenralix.ads.lib.formats.AbsNativeAd;

import java.util.HashMap;

public final class AdRequest {

    int count = 1;
    boolean preloadImages = true;
    HashMap<Integer, AdSourceRequest<? extends AbsNativeAd>> sources;
    AdListener listener;

    public AdRequest() {
        sources = new HashMap<>();
    }

    public static final class Builder {
        public AdRequest request;
        public Builder() {
            request = new AdRequest();
        }

        public final Builder setSingle() {
            request.count = 1;
            return this;
        }

        public final Builder setListener(AdListener listener) {
            request.listener = listener;
            return this;
        }
    }
}
