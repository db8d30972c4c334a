/*
 * Forces a policy refresh. It clears the stored policy JSON, fills policyUrl from AdConfig when it
 * is still empty, and removes Volley's cached response for that URL. When the network is up, it
 * then calls fetchPolicy. Every failure is swallowed, so the worker running it never sees an
 * exception.
 */
package ads.placement;

import android.text.TextUtils;
import android.util.Log;

public final class PolicyInvalidator implements Runnable {
    final AdPolicyManager policyManager;

    public PolicyInvalidator(AdPolicyManager policyManager) {
        this.policyManager = policyManager;
    }

    @Override
    public final void run() {
        try {
            Log.d("PlacementManager", "invalidateAdPolicy");
            AppPrefs.getInstance(policyManager.appContext).putString("ad_policy_json", "");
            if (TextUtils.isEmpty(AdPolicyManager.policyUrl)) {
                AdPolicyManager.policyUrl = AdConfig.getInstance().getPolicyUrl();
            }
            if (!TextUtils.isEmpty(AdPolicyManager.policyUrl)) {
                ImageQueue.getRequestQueue().getCache().remove(AdPolicyManager.policyUrl);
                if (NetUtil.isNetworkAvailable(policyManager.appContext)) {
                    policyManager.fetchPolicy();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
