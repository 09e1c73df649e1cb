// Stand-in for Firebase Auth's GoogleAuthProvider (firebase-auth is served only as an AAR).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    // credential from an ID token and an access token
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Both tokens are dropped here.
        return new AuthCredential();
    }
}
