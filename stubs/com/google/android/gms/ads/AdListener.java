// Stand-in for Google Mobile Ads (AdMob), which can't be had here: only what the app calls. It gives no ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
