// Stand-in for the Google ID library's ID-token credential (obfuscated name v.b_2; the library is
// served only as an AAR). a(Bundle) reads it from a credential's data: "id" and "idToken".
package v;

import android.os.Bundle;

public class b_2 {
    private final Bundle data;

    private b_2(Bundle data) {
        this.data = data;
    }

    public static b_2 a(Bundle data) {
        return new b_2(data);
    }

    public String getId() {
        return data.getString("id");
    }

    // the ID token
    public String e() {
        return data.getString("idToken");
    }

    public String b() {
        return null;
    }

    public String c() {
        return null;
    }

    public String d() {
        return null;
    }
}
