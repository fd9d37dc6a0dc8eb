// Stand-in for Play services' GoogleSignInOptions and its Builder.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions base) {
        }

        public GoogleSignInOptions.Builder requestIdToken(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions.Builder requestEmail() {
            return this;
        }

        /**
         * Every requested setting is dropped here, unlike Play services, which keeps them in the
         * options.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
