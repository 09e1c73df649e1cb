// Stand-in for AndroidX Credential Manager's GetCredentialRequest (androidx.credentials, served
// only as an AAR).
package androidx.credentials;

public class GetCredentialRequest {
    private GetCredentialRequest() {
    }

    public static final class Builder {
        /**
         * The option is dropped in this stub, while the library's builder keeps it for the
         * request.
         */
        public Builder addCredentialOption(CredentialOption option) {
            return this;
        }

        /**
         * A request is built even with no options; the library throws IllegalArgumentException
         * when the option list is empty.
         */
        public GetCredentialRequest build() {
            return new GetCredentialRequest();
        }
    }
}
