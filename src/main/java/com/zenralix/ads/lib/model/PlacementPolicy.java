package com.zenralix.ads.lib.model;

import java.util.List;

/**
 * The policy of one ad page: whether it is on, the AdInfo entries tried in turn, and the times in
 * ms between its shows (showInterval) and after another page's show (cooldown).
 */
public class PlacementPolicy {
    private int pageId;
    private boolean enable;
    private long showInterval;
    private long cooldown;
    private List<AdInfo> ads;

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(long showInterval) {
        this.showInterval = showInterval;
    }

    public long getCooldown() {
        return cooldown;
    }

    public void setCooldown(long cooldown) {
        this.cooldown = cooldown;
    }

    public List<AdInfo> getAds() {
        return ads;
    }

    public void setAds(List<AdInfo> ads) {
        this.ads = ads;
    }
}
