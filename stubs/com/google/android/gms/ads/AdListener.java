// Stand-in for the Google Mobile Ads SDK's AdListener: callbacks with empty bodies to override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
