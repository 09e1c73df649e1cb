// Stand-in for Firebase Auth's FirebaseUser (firebase-auth, served only as an AAR).
package com.google.firebase.auth;

public class FirebaseUser {
    final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
