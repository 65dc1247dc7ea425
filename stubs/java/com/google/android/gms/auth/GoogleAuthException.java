/* Stand-in for Google Play services sign-in (com.google.android.gms.auth), as GoogleAccountCredential uses it: a failed sign-in. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
