package com.zenralix.ads.lib.model;

/**
 * The ad sources of one slot in the order they are tried (4 AdMob, 3 Facebook, 7 the app's ad
 * server), each with its wait budget in ms, and the ids the ad services need.
 */
public class AdInfo {
    private int[] adSources;
    private long[] serverWaitTimes;
    private String adMobUnitId;
    private String fbPlacementId;

    /**
     * 0 when the policy gives no wait time for the i-th source.
     */
    public long getServerWaitTime(int i) {
        return serverWaitTimes != null && i < serverWaitTimes.length ? serverWaitTimes[i] : 0;
    }

    public int[] getAdSources() {
        return adSources;
    }

    public void setAdSources(int[] adSources) {
        this.adSources = adSources;
    }

    public long[] getServerWaitTimes() {
        return serverWaitTimes;
    }

    public void setServerWaitTimes(long[] serverWaitTimes) {
        this.serverWaitTimes = serverWaitTimes;
    }

    public String getAdMobUnitId() {
        return adMobUnitId;
    }

    public void setAdMobUnitId(String adMobUnitId) {
        this.adMobUnitId = adMobUnitId;
    }

    public String getFbPlacementId() {
        return fbPlacementId;
    }

    public void setFbPlacementId(String fbPlacementId) {
        this.fbPlacementId = fbPlacementId;
    }
}
