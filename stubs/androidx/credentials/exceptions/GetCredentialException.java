// Stand-in for AndroidX Credential Manager's GetCredentialException (androidx.credentials, served
// only as an AAR).
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public GetCredentialException(String message) {
        super(message);
    }
}
