// Stand-in for the Google ID library's GoogleIdTokenCredential (the library is served only as an
// AAR). createFrom(Bundle) reads it from a credential's data: "id" and "idToken".
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

public class GoogleIdTokenCredential {
    private final Bundle data;

    private GoogleIdTokenCredential(Bundle data) {
        this.data = data;
    }

    /**
     * Any bundle is accepted unchecked, unlike the library.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data);
    }

    public String getId() {
        return data.getString("id");
    }

    public String getIdToken() {
        return data.getString("idToken");
    }

    /**
     * Always null here.
     */
    public String getDisplayName() {
        return null;
    }

    public String getFamilyName() {
        return null;
    }

    public String getGivenName() {
        return null;
    }
}
