/*
 * Holds a parsed ad policy and answers two questions the ad code asks of it: which placement
 * applies to a page id, and whether the policy has outlived its expiry time in epoch milliseconds.
 */
package com.zenralix.ads.lib.model;

import java.util.List;
import java.util.Map;

/**
 * The ad policy the server sends: its placements (one per page), its ttl in hours and, once
 * fetched, the time it expires.
 */
public class AdPolicy {
    private int policyId;
    private int ttl;
    private long expireTime;
    private Map<String, String> urlParameters;
    private List<PlacementPolicy> placements;

    /**
     * Scans the placements in list order and returns the first whose page id matches, so a later
     * duplicate page id is never reached; null when the list is unset or nothing matches.
     */
    public PlacementPolicy getPlacementPolicy(int pageId) {
        if (placements != null) {
            for (PlacementPolicy placement : placements) {
                if (placement.getPageId() == pageId) return placement;
            }
        }
        return null;
    }

    /**
     * Only a time strictly past expireTime counts as expired, so an expireTime of 0, as a policy
     * that was never given one has, is always expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expireTime;
    }

    public int getPolicyId() {
        return policyId;
    }

    public void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public Map<String, String> getUrlParameters() {
        return urlParameters;
    }

    public void setUrlParameters(Map<String, String> urlParameters) {
        this.urlParameters = urlParameters;
    }

    public List<PlacementPolicy> getPlacements() {
        return placements;
    }

    public void setPlacements(List<PlacementPolicy> placements) {
        this.placements = placements;
    }
}
