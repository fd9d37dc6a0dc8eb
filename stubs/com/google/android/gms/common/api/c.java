// Stand-in for Play services' GoogleApiClient (renamed `c`, Builder `c.a`, listener `c.c_2`).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class c {
    // The client's context; the sign-in stand-in keeps the account in its SharedPreferences.
    public final Context context;

    c(Context context) {
        this.context = context;
    }

    public interface c_2 {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class a {
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        public a a(Activity activity, c_2 listener) {
            return this;
        }

        public a a(Object api, GoogleSignInOptions options) {
            return this;
        }

        public c b() {
            return new c(context);
        }
    }
}
