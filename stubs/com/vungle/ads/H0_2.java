// Stand-in for the Vungle (Liftoff) ads SDK's privacy settings (obfuscated name H0_2; served only as
// an AAR). No ads are requested here, so the privacy flags are taken and dropped.
package com.vungle.ads;

public class H0_2 {
    private H0_2() {
    }

    public static void setGDPRStatus(boolean optedIn, String consentMessageVersion) {
    }

    public static void setCCPAStatus(boolean optedIn) {
    }
}
