// Stand-in for Cloud Firestore's document snapshot (obfuscated name l_2; firebase-firestore is
// served only as an AAR).
package com.google.firebase.firestore;

import java.util.Map;

public class l_2 {
    private final Map<String, Object> data;

    l_2(Map<String, Object> data) {
        this.data = data;
    }

    // exists
    public boolean a() {
        return data != null;
    }

    // the data, or null when the document does not exist
    public Map<String, Object> d() {
        return data;
    }
}
