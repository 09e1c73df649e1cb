// Stand-in for UMP's ConsentForm (user-messaging-platform, served only as an AAR).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
