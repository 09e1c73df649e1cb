// Stand-in for Cloud Firestore's FieldValue (firebase-firestore is served only as an AAR).
// serverTimestamp() is the value for which the store keeps the Timestamp of the write.
package com.google.firebase.firestore;

public class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
