package ads.placement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends the user to store pages.
 */
public final class MarketHelper {

    /**
     * Opens the store page of packageName, with the referrer when one is given.
     */
    public static void openStore(Activity activity, String packageName, String referrer) {
        String uri = "market://details?id=" + packageName;
        if (referrer != null) {
            uri += "&referrer=" + Uri.encode(referrer);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Opens a tracked store link (a market:// details link carrying its referrer).
     */
    public static void trackEvent(Context context, String trackUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trackUrl));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
