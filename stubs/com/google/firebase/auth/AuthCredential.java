// Stand-in for Firebase Auth's AuthCredential (firebase-auth, served only as an AAR).
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
