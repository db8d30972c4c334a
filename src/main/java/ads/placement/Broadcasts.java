/*
 * Keeps the install referrer in two places: the static DataStore, which persists across launches,
 * and the static DataCache, for reads within this process. Both statics must be assigned before
 * init or the receiver runs, because neither checks them. At start, init copies a stored referrer
 * into the cache. The receiver writes a new referrer to both, then calls the callback.
 */
package ads.placement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the store's install referrer broadcast, keeps the referrer in store and cache, and
 * tells the callback.
 */
public final class Broadcasts {
    public static DataStore store;
    public static DataCache cache;

    public abstract static class ConversionCallback {
        /**
         * The default does nothing, so a subclass overrides it only when it needs the referrer.
         */
        public void onReferrer(String referrer) {
        }
    }

    /**
     * Loads the stored referrer into the cache.
     */
    public static void init(Context context) {
        String referrer = store.get("referrer");
        // If nothing is stored, the cache is left unchanged.
        if (referrer != null) {
            cache.put("referrer", referrer);
        }
    }

    public static final class BroadcastReceiverImpl extends BroadcastReceiver {
        private final ConversionCallback callback;

        public BroadcastReceiverImpl(ConversionCallback callback) {
            this.callback = callback;
        }

        public IntentFilter getIntentFilter() {
            return new IntentFilter("com.android.vending.INSTALL_REFERRER");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String referrer = intent.getStringExtra("referrer");
            // An intent without a referrer extra changes nothing and does not reach the callback.
            if (referrer != null) {
                store.put("referrer", referrer);
                cache.put("referrer", referrer);
                callback.onReferrer(referrer);
            }
        }
    }
}
