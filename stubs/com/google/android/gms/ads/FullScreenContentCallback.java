// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (play-services-ads, served only
// as an AAR). The stand-in InterstitialAd's show calls onAdShowedFullScreenContent, then
// onAdDismissedFullScreenContent; the other two are kept for the callers that override them.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
