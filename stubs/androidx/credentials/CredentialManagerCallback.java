// Stand-in for AndroidX Credential Manager's callback (androidx.credentials, served only as an AAR).
package androidx.credentials;

public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
