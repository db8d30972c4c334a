package ads.placement;

/**
 * Marks ads whose icon and main image the loader preloads (the app's own server's ads; the ad
 * services show their own images).
 */
public interface NativeAdMarker {
}
