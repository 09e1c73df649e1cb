// Stand-in for AndroidX Credential Manager's Credential (androidx.credentials, served only as an AAR).
package androidx.credentials;

/**
 * This stub carries no type or data, unlike the library's Credential, which holds both for every
 * subclass.
 */
public abstract class Credential {
}
