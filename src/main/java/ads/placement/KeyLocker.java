package ads.placement;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One reentrant lock per key.
 */
public final class KeyLocker {
    private final Map<String, ReentrantLock> locks = new HashMap<>();

    public static final class Holder {
        public static final KeyLocker INSTANCE = new KeyLocker();
    }

    public void lock(String key) {
        get(key).lock();
    }

    /**
     * A key this thread does not hold is left as it is.
     */
    public void unlock(String key) {
        ReentrantLock lock = get(key);
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    private synchronized ReentrantLock get(String key) {
        ReentrantLock lock = locks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(key, lock);
        }
        return lock;
    }
}
