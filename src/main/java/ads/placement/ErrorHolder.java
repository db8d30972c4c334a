package ads.placement;

/**
 * The last error seen while loading.
 */
final class ErrorHolder<T> {
    T error;
}
