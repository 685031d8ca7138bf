// Stand-in for Google Play services (com.google.android.gms): small own code written from its
// callers, not the real library.
// A token names the picked account: "stub-google-" + its e-mail address; the server replacement
// answers www.googleapis.com's userinfo for such tokens.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        return "stub-google-" + accountName;
    }

    /** Tokens are not cached here, so there is nothing to clear. */
    public static void clearToken(Context context, String token) {
    }
}
