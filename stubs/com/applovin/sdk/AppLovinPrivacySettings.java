// Stand-in for the AppLovin SDK's AppLovinPrivacySettings (served only as an AAR). No ads are
// requested here, so the privacy flags are taken and dropped.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
    }

    public static void setDoNotSell(boolean doNotSell) {
    }
}
