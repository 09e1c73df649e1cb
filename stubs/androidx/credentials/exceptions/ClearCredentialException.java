// Stand-in for AndroidX Credential Manager's ClearCredentialException (androidx.credentials, served
// only as an AAR).
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
}
