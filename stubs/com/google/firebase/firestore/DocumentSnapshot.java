// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is served only as an AAR).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    // the data, or null when the document does not exist
    public Map<String, Object> getData() {
        return data;
    }
}
