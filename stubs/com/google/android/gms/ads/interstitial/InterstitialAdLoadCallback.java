// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback (play-services-ads, served
// only as an AAR). The stand-in's load always fills and calls onAdLoaded; onAdFailedToLoad is
// kept for the callers that override it.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
