// Stand-in for Cloud Firestore's FirebaseFirestoreSettings with its Builder (firebase-firestore is
// served only as an AAR).
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() {
    }

    public static class Builder {
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
