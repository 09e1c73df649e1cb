// Stand-in for the Unity Ads SDK's MetaData (served only as an AAR). No ads are requested here, so
// the privacy values are taken and dropped.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        return true;
    }

    public void commit() {
    }
}
