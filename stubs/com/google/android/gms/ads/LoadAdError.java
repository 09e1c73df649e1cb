// Stand-in for the Google Mobile Ads SDK's LoadAdError (play-services-ads, served only as an AAR).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
