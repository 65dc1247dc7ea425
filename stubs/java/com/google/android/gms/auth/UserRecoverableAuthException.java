/*
 * Stand-in for Google Play services sign-in (com.google.android.gms.auth), as
 * GoogleAccountCredential uses it: a failed sign-in that the user can mend through an intent.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
