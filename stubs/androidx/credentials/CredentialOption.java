// Stand-in for AndroidX Credential Manager's CredentialOption (androidx.credentials, served only as
// an AAR): the type that v.a_2 (the Google ID option) extends.
package androidx.credentials;

public abstract class CredentialOption {
}
