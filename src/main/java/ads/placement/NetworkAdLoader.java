/*
 * Starts a load for one ad source of an AdInfo by choosing an adapter from the numeric source id.
 * Each call builds a fresh Bundle with the expected count and page id. Source 4 also gets
 * adInfo.getAdMobUnitId(), source 3 gets adInfo.getFbPlacementId(), and source 7 needs no extra
 * key. The returned AdFuture is what PageAdLoader.loadByAdInfo waits on and polls.
 */
package ads.placement;

import android.content.Context;
import android.os.Bundle;

import com.zenralix.ads.lib.adapter.AdmobAdapter;
import com.zenralix.ads.lib.adapter.FacebookAdapter;
import com.zenralix.ads.lib.adapter.PsSeverAdapter;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.model.AdInfo;
import com.zenralix.ads.lib.utils.AdException;

public final class NetworkAdLoader extends PageAdLoader {
    public NetworkAdLoader(Context context, int pageId) {
        super(context, pageId);
    }

    @Override
    protected final AdFuture<? extends AbsNativeAd> createFuture(AdInfo adInfo, int expectedCount, int adSource, AdSourceRequest<? extends AbsNativeAd> sourceRequest) {
        AdFuture<? extends AbsNativeAd> future;
        Bundle bundle = new Bundle();
        bundle.putInt("key_expected_count", expectedCount);
        bundle.putInt("key_page_id", pageId);
        switch (adSource) {
            case 4:
                bundle.putString("key_admob_unit", adInfo.getAdMobUnitId());
                future = new AdmobAdapter().loadAd(context, bundle, sourceRequest);
                break;
            case 7:
                future = new PsSeverAdapter().loadAd(context, bundle, sourceRequest);
                break;
            case 3:
                bundle.putString("key_facebook_placement_id", adInfo.getFbPlacementId());
                future = new FacebookAdapter().loadAd(context, bundle, sourceRequest);
                break;
            default:
                // Any other id throws here. loadByAdInfo catches this per source, keeps it as the
                // latest error and moves on to the next source.
                throw new AdException("unknown ad network", 20000);
        }
        return future;
    }
}
