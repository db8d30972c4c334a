// Stand-in for Facebook Audience Network, which can't be had here: only what the app calls. It gives no ads.
package com.facebook.ads;

public abstract class NativeAd {
    public abstract String getAdHeadline();
}
