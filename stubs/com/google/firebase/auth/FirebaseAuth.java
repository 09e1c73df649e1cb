// Stand-in for Firebase Auth (firebase-auth, served only as an AAR). No user is signed in until a
// test calls signInForTest; signing in with a credential fails (there is no server).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser user;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** For tests: signs a user in, as a finished sign-in would. */
    public static void signInForTest(String uid, String displayName) {
        INSTANCE.user = new FirebaseUser(uid, displayName);
    }

    // the signed-in user's uid, or null
    public String getUid() {
        return user == null ? null : user.uid;
    }

    // the signed-in user, or null
    public FirebaseUser getCurrentUser() {
        return user;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new Exception("No sign-in server"));
    }

    public void signOut() {
        user = null;
    }
}
