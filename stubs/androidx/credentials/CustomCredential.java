// Stand-in for AndroidX Credential Manager's CustomCredential (androidx.credentials, served only as
// an AAR).
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    private final String type;
    private final Bundle data;

    /**
     * Any type is taken in this stub, while the library's CustomCredential throws
     * IllegalArgumentException on an empty type.
     */
    public CustomCredential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
