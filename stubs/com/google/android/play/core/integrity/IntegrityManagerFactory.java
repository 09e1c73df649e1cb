// Stand-in for Play Integrity's IntegrityManagerFactory (com.google.android.play:integrity, served
// only as an AAR).
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {
    private IntegrityManagerFactory() {
    }

    public static StandardIntegrityManager createStandard(Context context) {
        return new StandardIntegrityManager();
    }
}
