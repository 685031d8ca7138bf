// Stand-in for Google Play services (com.google.android.gms): small own code written from its
// callers, not the real library. The options name what a sign-in asks for; nothing here reads them.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions base) {
        }

        public Builder requestEmail() { return this; }
        public Builder requestScopes(Scope scope) { return this; }
        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
