// Stand-in for the Google Mobile Ads SDK's InitializationStatus (play-services-ads, served only as
// an AAR).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
