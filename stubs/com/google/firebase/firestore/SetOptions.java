// Stand-in for Cloud Firestore's SetOptions (firebase-firestore is served only as an AAR). merge()
// is the only option used.
package com.google.firebase.firestore;

public class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
