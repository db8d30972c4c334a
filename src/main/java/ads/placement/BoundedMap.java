package ads.placement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most capacity entries: putting one more drops the eldest.
 */
public class BoundedMap<K, V> extends LinkedHashMap<K, V> {
    private final int capacity;

    public BoundedMap(int capacity) {
        super(capacity);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
    }
}
