// Stand-in for Cloud Firestore's field values (obfuscated name o_2; firebase-firestore is served only
// as an AAR). b() is the server-timestamp value: the store keeps the Timestamp of the write.
package com.google.firebase.firestore;

public class o_2 {
    private static final o_2 SERVER_TIMESTAMP = new o_2();

    private o_2() {
    }

    // server timestamp
    public static o_2 b() {
        return SERVER_TIMESTAMP;
    }
}
