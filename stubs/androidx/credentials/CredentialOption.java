// Stand-in for AndroidX Credential Manager's CredentialOption (androidx.credentials, served only as
// an AAR): the type that GetGoogleIdOption extends.
package androidx.credentials;

/**
 * This stub holds no type, request data or query data, unlike the library's CredentialOption.
 */
public abstract class CredentialOption {
}
