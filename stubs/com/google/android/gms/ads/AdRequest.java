// Stand-in for Google Mobile Ads (AdMob), which can't be had here: only what the app calls. It gives no ads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
