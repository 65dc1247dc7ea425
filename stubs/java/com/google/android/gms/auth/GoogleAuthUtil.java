/*
 * Stand-in for Google Play services sign-in (com.google.android.gms.auth), as
 * GoogleAccountCredential uses it. It is not real authentication: getToken issues a token for the
 * chosen account and scope, and hands out the same one until invalidateToken forgets it.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
    /** Issued tokens by account name and scope. */
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static int issued;

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account chosen");
        }
        String key = accountName + " " + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = accountName + ":" + scope + ":" + (++issued);
            tokens.put(key, token);
        }
        return token;
    }

    public static synchronized void invalidateToken(Context context, String token) {
        tokens.values().remove(token);
    }
}
