package ads.placement;

/**
 * Start-up values that the application copies into AdConfig.
 */
public final class AppInitConfig {
    public String appKey = "";
    public String partner = "";
    public String appId = "";
    public String channel = "";
    public String adMobAppId;
    public boolean debugMode;
    public double startTimestamp;
    public double endTimestamp;
}
