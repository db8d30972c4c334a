/*
 * Pairs a policy with a page id and looks up that page's placement policy, from which the show
 * interval and cooldown are read.
 */
package ads.placement;

import com.zenralix.ads.lib.model.AdPolicy;
import com.zenralix.ads.lib.model.PlacementPolicy;

/**
 * The policy a page's shows are checked against.
 */
final class PageState {
    AdPolicy policy;
    final int pageId;

    PageState(AdPolicy policy, int pageId) {
        this.policy = policy;
        this.pageId = pageId;
    }

    /**
     * Null when no policy is set; the two getters below call through this result directly, so they
     * need it to be non-null.
     */
    PlacementPolicy getPlacementPolicy() {
        return policy != null ? policy.getPlacementPolicy(pageId) : null;
    }

    long getShowInterval() {
        return getPlacementPolicy().getShowInterval();
    }

    long getCooldown() {
        return getPlacementPolicy().getCooldown();
    }
}
