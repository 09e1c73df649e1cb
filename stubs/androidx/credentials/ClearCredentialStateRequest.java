// Stand-in for AndroidX Credential Manager's ClearCredentialStateRequest (androidx.credentials,
// served only as an AAR).
package androidx.credentials;

public class ClearCredentialStateRequest {
}
