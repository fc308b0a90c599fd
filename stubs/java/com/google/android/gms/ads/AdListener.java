// Stand-in for Google Mobile Ads, which is not rebuilt here: it loads no ad and fetches nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
