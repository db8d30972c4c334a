// Stand-in for Google Mobile Ads (AdMob), which can't be had here: only what the app calls. It gives no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
