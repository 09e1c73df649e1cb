// Stand-in for Cloud Firestore's settings (obfuscated name s_2 with its builder b_2;
// firebase-firestore is served only as an AAR).
package com.google.firebase.firestore;

public class s_2 {
    private s_2() {
    }

    public static class b_2 {
        // build
        public s_2 f() {
            return new s_2();
        }
    }
}
