/*
 * Shows a progress screen while an ad click is resolved into a store link, then opens the Play
 * Store details page for the advertised package. start checks that the Play Store app is installed
 * and packs the ad data into intent extras, and onCreate reads them back. onCreate then dispatches
 * a ForwardRequest, whose result arrives in onAdLinkResolved, and runs a progress animation that
 * lasts as long as the timeout. Whichever comes first decides the outcome: a resolved link goes
 * through launchInstall, while an animation that ends first shows a retry toast and closes the
 * screen. Once the store has been opened, the next onPause finishes this activity.
 */
package com.zenralix.ads.lib.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralix.ads.lib.model.AdRecordInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ads.placement.AdConfig;
import ads.placement.AnalyticsTracker;
import ads.placement.BoundedMap;
import ads.placement.ContextHelper;
import ads.placement.ForwardListener;
import ads.placement.ForwardRequest;
import ads.placement.KeyLocker;
import ads.placement.NetUtil;
import ads.placement.PluginResources;
import ads.placement.RequestDispatcher;

public class GPForwardActivity extends Activity implements Animator.AnimatorListener, ForwardRequest.ResolveCallback {
    private ProgressBar progressBar;
    private Animator progressAnimator;
    /**
     * Set only after the store activity has been started; the next onPause clears it and finishes
     * this screen.
     */
    private boolean awaitingReturn;
    private String iconUrl;
    private String packageLabel;
    private String packageName;
    private List<String> clickUrls;
    /**
     * Set at the start of launchInstall; it stops onAnimationEnd from reporting failure and makes
     * onPause fill the bar.
     */
    private boolean installStarted;
    /**
     * launchInstall tracks 3 as "incognito-install" and any other value as "clone-install";
     * onCreate defaults it to 1.
     */
    private int installType;
    private AdRecordInfo recordInfo;
    /**
     * Never below 15000 ms once onCreate has run; it is used both as the request timeout and as
     * the animation length.
     */
    private int timeOutMs = 15000;
    private int sourceType;

    /**
     * Wraps the single URL in a one-element list and passes -1 as the timeout, so no timeout extra
     * is written and onCreate falls back to 15000 ms.
     */
    public static void start(Context context, String packageLabel, String iconUrl, String pkgUrl, int installType, String packageName, AdRecordInfo recordInfo) {
        start(context, packageLabel, iconUrl, new ArrayList<>(Arrays.asList(pkgUrl)), -1, -1, installType, packageName, recordInfo);
    }

    public static void start(Context context, String packageLabel, String iconUrl, ArrayList<String> clickUrl, int sourceType, int timeout, int installType, String packageName, AdRecordInfo recordInfo) {
        // When the store package is missing, only a toast is shown and nothing is started.
        if (NetUtil.findPackage(context, "com.android.vending") == null) {
            Toast.makeText(context, PluginResources.strings.google_play_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, GPForwardActivity.class);
        // NEW_TASK lets a non-Activity context, such as the application, start this screen;
        // SINGLE_TOP reuses an instance already at the top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_icon_url", iconUrl);
        intent.putExtra("extra_package_label", packageLabel);
        intent.putExtra("extra_source_type", sourceType);
        intent.putExtra("extra_record_info", recordInfo);
        intent.putStringArrayListExtra("extra_click_url", clickUrl);
        intent.putExtra("extra_install_type", installType);
        intent.putExtra("extra_packagename", packageName);
        // A negative timeout leaves the extra out, and onCreate then uses 15000.
        if (timeout >= 0) {
            intent.putExtra("extra_time_out", timeout);
        }
        context.startActivity(intent);

        // Only an Activity caller can suppress the opening transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PluginResources.layout.activity_googleplay_forward);
        progressBar = (ProgressBar) findViewById(PluginResources.id.progress_bar);
        TextView tvLoading = (TextView) findViewById(PluginResources.id.text);
        Intent intent = getIntent();
        iconUrl = intent.getStringExtra("extra_icon_url");
        clickUrls = intent.getStringArrayListExtra("extra_click_url");
        installType = intent.getIntExtra("extra_install_type", 1);
        sourceType = intent.getIntExtra("extra_source_type", 1);
        packageName = intent.getStringExtra("extra_packagename");
        recordInfo = intent.getParcelableExtra("extra_record_info");
        packageLabel = getIntent().getStringExtra("extra_package_label");
        // The requested timeout can only lengthen the wait: 5000 becomes 15000, while 30000 stays
        // 30000.
        timeOutMs = Math.max(15000, intent.getIntExtra(
                "extra_time_out", 15000));

        // DecelerateInterpolator(4) follows 1-(1-t)^8, so after a quarter of a 15000 ms wait (3.75
        // s) the bar is already at about 90% of 10000 and then creeps towards the end.
        progressBar.setMax(10000);
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 10000);
        progressAnimator.setInterpolator(new DecelerateInterpolator(4));
        // onAnimationEnd serves as the timeout handler for the pending request.
        progressAnimator.addListener(this);
        progressAnimator.setDuration(timeOutMs);

        // recordInfo must be present in the extras on this path; without a network, the details
        // page opens at once and nothing waits.
        if (NetUtil.isNetworkAvailable(this.getApplicationContext())) {
            ForwardRequest request = new ForwardRequest();
            request.extras.putString("packageName", packageName);
            request.extras.putString("psCid", recordInfo.getPsCid());
            request.extras.putString("appId", recordInfo.getAppId());
            request.extras.putString("pageId", recordInfo.getPageId());
            request.extras.putString("appIdPs", recordInfo.getAppIdPs());
            request.extras.putString("adSource", recordInfo.getAdSource());
            request.packageName = packageName;
            request.timeoutMs = timeOutMs;
            request.setClickUrls(clickUrls);
            // The listener is built around this activity, which implements
            // ForwardRequest.ResolveCallback.
            request.listener = new ForwardListener(this);
            request.extras.putString("pkgName", packageName);
            RequestDispatcher.getInstance(this).dispatch(request);
            // The animation starts only after dispatch, so the full timeout counts from the moment
            // the request is sent.
            progressAnimator.start();
            tvLoading.setText(getString(PluginResources.strings.prepare_forward_google_play,
                    packageLabel));
        } else {
            launchInstall(installType, Uri.parse("market://details?id=" + packageName));
        }

    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // onPause ends a running animation, so leaving this screen before a link resolves also
        // lands here and closes it with the retry toast.
        if (!installStarted && !isFinishing()) {
            Toast.makeText(this, PluginResources.strings.request_failed_retry, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void finish() {
        // Every close path, including the ones in onPause and onAnimationEnd, skips the exit
        // transition.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        // end() jumps the bar to its final value and triggers onAnimationEnd at once.
        if (progressAnimator.isRunning()) {
            progressAnimator.end();
        }
        if (installStarted) {
            progressBar.setProgress(10000);
        }
        super.onPause();
        // This pause comes from the store moving to the front, so the screen closes and is gone
        // when the user returns.
        if (awaitingReturn) {
            if (NetUtil.isNetworkAvailable(AdConfig.getInstance().context) && isGoogleAccountPresent()
                    && AdConfig.getInstance().launchListener != null) {
                AdConfig.getInstance();
            }
            awaitingReturn = false;
            finish();
        }
    }

    /**
     * installStarted is set first, so a timeout firing during the launch is not reported as
     * failure. If opening the store throws, the toast is shown and the screen stays open, because
     * the timeout no longer closes it and awaitingReturn was never set.
     */
    private void launchInstall(int installType, Uri uri) {

        try {
            installStarted = true;
            if (installType == 3) {
                trackLaunchSource("incognito-install");
            } else {
                trackLaunchSource("clone-install");
            }
            openInPlayStore(uri);
            // The "panative_map" key is locked around the listener check and released again right
            // after; onDestroy also releases it.
            KeyLocker.Holder.INSTANCE.lock("panative_map");
            if (AdConfig.getInstance().launchListener != null) {
                AdConfig.getInstance();
            }
            KeyLocker.Holder.INSTANCE.unlock("panative_map");
        } catch (Exception e) {
            Toast.makeText(this, PluginResources.strings.google_play_not_install, Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isGoogleAccountPresent() {
        // Looks up accounts of type "com.google" through the shared AdConfig context and returns
        // the first element.
        return ContextHelper.getAccounts(AdConfig.getInstance().context, new String[]{"com.google"})[0];
    }

    private void openInPlayStore(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a network, the intent is pinned to the Play Store package; offline, any handler of
        // the URI may open it.
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            intent.setPackage("com.android.vending");
        }
        intent.setData(uri);
        startActivity(intent);
        // Set after startActivity, so a launch that throws never arms the finish in onPause.
        awaitingReturn = true;
    }

    private void trackLaunchSource(String extra) {
        // Sent as "true" or "false" under isGPLogin.
        String attached = String.valueOf(isGoogleAccountPresent());

        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The event is sent only when a tracker delegate is installed; otherwise nothing is
        // recorded.
        if (tracker.delegate != null) {
            Map<String, String> params = new BoundedMap<>(5);
            params.put("packageName", packageName);
            params.put("isGPLogin", attached);
            params.put("launchSource", extra);
            // Common params are added after the three event fields.
            AnalyticsTracker.appendCommonParams(params);
            tracker.delegate.track(params, "event_launch_outer_google_play_app_details_page");
        }
    }

    @Override
    public final void onAdLinkResolved(ForwardRequest request, boolean success,
            Uri uri, String message, boolean paid) {
        // A result that arrives after the timeout has closed the screen is dropped.
        if (isFinishing()) {
            return;
        }
        String referrer = null;
        boolean packageMatches = false;
        try {
            // The decision rests on the link itself rather than on success. A null or unparsable
            // uri throws here, leaves referrer null and so takes the fallback.
            String pkg = uri.getQueryParameter("id");
            referrer = uri.getQueryParameter("referrer");

            if (TextUtils.equals(pkg, packageName)) {
                packageMatches = true;
            }
        } catch (Exception e) {
            // an unreadable link falls back to the plain details page below
        }

        if (TextUtils.isEmpty(referrer) || !packageMatches) {
            uri = Uri.parse("market://details?id=" + packageName);
            launchInstall(installType, uri);
        } else {
            launchInstall(installType, uri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The key is released on every destroy, even when launchInstall stopped before its own
        // unlock.
        KeyLocker.Holder.INSTANCE.unlock("panative_map");
    }
}
