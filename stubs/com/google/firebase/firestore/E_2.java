// Stand-in for Cloud Firestore's set options (obfuscated name E_2; firebase-firestore is served only
// as an AAR). c() is the merge option, the only one used.
package com.google.firebase.firestore;

public class E_2 {
    private static final E_2 MERGE = new E_2();

    private E_2() {
    }

    // merge
    public static E_2 c() {
        return MERGE;
    }
}
