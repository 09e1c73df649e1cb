// Stand-in for UMP's FormError (user-messaging-platform, served only as an AAR).
package com.google.android.ump;

public class FormError {
}
