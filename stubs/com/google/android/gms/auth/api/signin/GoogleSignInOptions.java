// Stand-in for Play services' GoogleSignInOptions (Builder renamed `a`, DEFAULT_SIGN_IN `e`).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions e = new GoogleSignInOptions();

    public static class a {
        public a(GoogleSignInOptions base) {
        }

        public a a(String serverClientId) {
            return this;
        }

        public a b() {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
