// Stand-in for Google Mobile Ads, which is not rebuilt here: it loads no ad and fetches nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
