// Stand-in for the Vungle (Liftoff) ads SDK's VunglePrivacySettings (served only as an AAR). No ads
// are requested here, so the privacy flags are taken and dropped.
package com.vungle.ads;

public class VunglePrivacySettings {
    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optedIn, String consentMessageVersion) {
    }

    public static void setCCPAStatus(boolean optedIn) {
    }
}
