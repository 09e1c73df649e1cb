// Stand-in for Firebase Auth's Google credential factory (obfuscated name q_2; firebase-auth is
// served only as an AAR).
package com.google.firebase.auth;

public class q_2 {
    private q_2() {
    }

    // credential from an ID token and an access token
    public static AuthCredential a(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
