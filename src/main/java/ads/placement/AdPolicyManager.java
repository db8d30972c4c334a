/*
 * Keeps the ad policy in three tiers: the static cachedPolicy in memory, a JSON copy in AppPrefs
 * under ad_policy_json, and a bundled asset used when nothing is stored. getPolicy fills memory
 * lazily through loadCachedPolicy, which parses the stored JSON and falls back to
 * loadDefaultPolicy. fetchPolicy runs under a private lock, reuses the stored policy while it is
 * present and unexpired, and otherwise gets fresh JSON and writes it back to memory and prefs with
 * a new expiry. The class also owns the shared thread pool that loaders and invalidation tasks run
 * on.
 */
package ads.placement;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.zenralix.ads.lib.model.AdPolicy;
import com.zenralix.ads.lib.model.AdPolicyRequest;
import com.zenralix.ads.lib.utils.AdException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AdPolicyManager {

    /**
     * Static and written from worker threads; volatile so a policy set by fetchPolicy on one
     * thread is seen by getPolicy on another.
     */
    public static volatile AdPolicy cachedPolicy;
    /**
     * Five core threads, at most ten, over an unbounded queue; ThreadPoolExecutor only adds
     * threads beyond the core when the queue is full, so at most five run at once, and the empty
     * handler drops a refused task without any error.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(5, 10, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        }
    });
    private static AdPolicyManager instance;
    /**
     * Stays empty until fetchPolicy or PolicyInvalidator resolves it from AdConfig; both test for
     * emptiness before asking AdConfig, so the lookup happens once per process.
     */
    public static String policyUrl = "";
    Context appContext;
    /**
     * Serialises fetchPolicy, so only one refresh at a time reads, replaces and rewrites the
     * stored policy.
     */
    private final Object lock = new Object();

    /**
     * Synchronized lazy singleton; it keeps the application context, so the instance does not hold
     * on to an Activity that callers pass in.
     */
    public static synchronized AdPolicyManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPolicyManager(context.getApplicationContext());
        }
        return instance;
    }

    private AdPolicyManager(Context appContext) {
        this.appContext = appContext;
    }

    public final synchronized ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Not synchronized: two threads that both see null both run loadCachedPolicy, and the last
     * write wins.
     */
    public final AdPolicy getPolicy() {
        if (cachedPolicy == null) {
            cachedPolicy = loadCachedPolicy();
        }
        return cachedPolicy;
    }


    /**
     * A parse exception clears the stored JSON and falls through to the default. A null result,
     * whether from a parse failure or a parse that yields nothing, hands over to
     * loadDefaultPolicy, which may itself return null.
     */
    public final AdPolicy loadCachedPolicy() {
        AdPolicy policy;
        try {
            String cachedPolicyJson = AppPrefs.getInstance(appContext).getString("ad_policy_json", "");
            policy = JSON.parseObject(cachedPolicyJson, AdPolicy.class);
        } catch (Exception e) {
            policy = null;
            AppPrefs.getInstance(appContext).putString("ad_policy_json", "");
        }

        if (policy == null) {
            return loadDefaultPolicy();
        }
        return policy;
    }

    private AdPolicy loadDefaultPolicy() {
        try {
            // The asset is read only when the stored text is empty. Stored text that is present
            // but gave no policy leads straight to null here. Joining the lines without separators
            // is harmless for JSON, where line breaks are only whitespace.
            String cachedPolicyJson = AppPrefs.getInstance(appContext).getString("ad_policy_json", "");
            if (TextUtils.isEmpty(cachedPolicyJson)) {
                StringBuilder builder = new StringBuilder();
                InputStream is = appContext.getAssets().open("ad_policy_default.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                while (null != (line = reader.readLine())) {
                    builder.append(line);
                }
                reader.close();
                AdPolicy policy = JSON.parseObject(builder.toString(), AdPolicy.class);
                if (policy != null) {
                    policy.setExpireTime(0);
                    AppPrefs.getInstance(appContext).putString("ad_policy_json", JSONObject.toJSONString(policy));
                    Log.d("PlacementManager", "default policy loaded");
                    return policy;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks the calling thread for up to 10 seconds on the Volley future, so it must not run on
     * the main thread, where Volley delivers its responses. Any failure becomes AdException code
     * 20000, including a timeout, a bad key code or a null response. When the stored policy is
     * still valid, it is returned without touching cachedPolicy or prefs.
     */
    public final AdPolicy fetchPolicy() {
        try {
            synchronized (lock) {
                Log.d("PlacementManager", "loadServerPolicySync");
                AdPolicy policy = loadCachedPolicy();
                if (policy == null || policy.isExpired()) {
                    String policyJson = NetUtil.getServerPolicyJson();
                    if (policyJson != null) {
                        policy = JSON.parseObject(policyJson, AdPolicy.class);
                    } else {
                        if (TextUtils.isEmpty(policyUrl)) {
                            policyUrl = AdConfig.getInstance().getPolicyUrl();
                        }
                        RequestFuture<JSONObject> future = RequestFuture.newFuture();
                        AdPolicyRequest policyRequest = new AdPolicyRequest();
                        policyRequest.setClientInfo(RequestInfo.getClientInfo(appContext));
                        policyRequest.setDeviceInfo(RequestInfo.getDeviceInfo(appContext));
                        String body = JSON.toJSONString(policyRequest);
                        // A secureRate of 0 picks SecurePolicyRequest and any other value picks
                        // PolicyRequest. Both post the same JSON body and send success and error
                        // into the same future.
                        JsonRequest<JSONObject> request = AdConfig.getInstance().secureRate == 0 ? new SecurePolicyRequest(policyUrl, body, future, future) : new PolicyRequest(policyUrl, body, future, future);
                        request.setRetryPolicy(new DefaultRetryPolicy());
                        // Volley's response cache is on for this request, which is why
                        // PolicyInvalidator removes the cache entry for policyUrl before it
                        // fetches again.
                        request.setShouldCache(true);
                        request.setTag(this);
                        future.setRequest(request);
                        ImageQueue.getRequestQueue().add(request);

                        // A timeout throws TimeoutException and a Volley error arrives as
                        // ExecutionException. Both reach the outer catch.
                        JSONObject policyObj = future.get(10, TimeUnit.SECONDS);
                        policy = JSON.parseObject(policyObj.toJSONString(), AdPolicy.class);
                        Map<String, String> parameters = policy.getUrlParameters();
                        if (policy != null && parameters != null && parameters.size() > 0) {
                            // LinkedHashMap keeps the decoded keys in the iteration order of the
                            // parsed map.
                            Map<String, String> decoded = new LinkedHashMap<>();
                            for (String key : parameters.keySet()) {
                                // 键名为逗号分隔的字符码，每个减去102
                                String[] codes = key.split(",");
                                StringBuilder builder = new StringBuilder();
                                for (String code : codes) {
                                    builder.append((char) (Integer.parseInt(code) - 102));
                                }
                                // Values carry over unchanged. A key part that is not an integer
                                // throws NumberFormatException, which aborts the whole fetch as
                                // AdException.
                                decoded.put(builder.toString(), parameters.get(key));
                            }
                            policy.setUrlParameters(decoded);
                        }
                    }
                    cachedPolicy = policy;
                    // ttl is read as hours: a ttl of 2 gives an expiry 7,200,000 ms from now. The
                    // stamped policy is then saved, so later loadCachedPolicy calls reuse it until
                    // it expires.
                    cachedPolicy.setExpireTime(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(cachedPolicy.getTtl()));
                    Log.d("PlacementManager", "network policy " + JSONObject.toJSONString(cachedPolicy));
                    AppPrefs.getInstance(appContext).putString("ad_policy_json", JSONObject.toJSONString(cachedPolicy));
                }
                return policy;
            }
        } catch (Exception e) {
            throw new AdException("policy load exception", 20000);
        }
    }
}
