// Stand-in for the Google ID library's sign-in option (the credential option that GameActivity
// builds, under its obfuscated name v.a_2; the library is served only as an AAR). a_3 is its
// builder.
package v;

import androidx.credentials.CredentialOption;

public class a_2 extends CredentialOption {
    private a_2() {
    }

    public static final class a_3 {
        // filter by authorized accounts
        public a_3 c(boolean filter) {
            return this;
        }

        // server client id
        public a_3 e(String serverClientId) {
            return this;
        }

        public a_3 b(boolean value) {
            return this;
        }

        // nonce
        public a_3 d(String nonce) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
