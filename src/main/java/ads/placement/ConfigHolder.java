package ads.placement;

/**
 * Policy JSON pushed by the server, read by NetUtil.getServerPolicyJson; cleared at start.
 */
public final class ConfigHolder {
    public static volatile String config;
}
