package ads.placement;

/**
 * Set on AdConfig at start; it carries nothing yet.
 */
public final class PolicyHolder {
}
