// Stand-in for Play services' Auth (f = GOOGLE_SIGN_IN_API, k = GoogleSignInApi). The host answers
// the sign-in intent with result data carrying the chosen e-mail under "authAccount"; the e-mail is
// kept in the client context's SharedPreferences for silent sign-in.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.d;

public final class Auth {
    public static final Object f = new Object();
    public static final SignInApi k = new SignInApi();

    public static class SignInApi {
        private Context context;

        // Also remembers the client's context for a(Intent), which is given none.
        private SharedPreferences prefs(Context ctx) {
            context = ctx;
            return ctx.getSharedPreferences("gms_signin", Context.MODE_PRIVATE);
        }

        public d<GoogleSignInResult> b(c client) {
            String email = prefs(client.context).getString("authAccount", null);
            return new d<>(new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email)), email != null);
        }

        public GoogleSignInResult a(Intent data) {
            String email = data == null ? null : data.getStringExtra("authAccount");
            if (email == null) {
                return new GoogleSignInResult(null);
            }
            if (context != null) {
                prefs(context).edit().putString("authAccount", email).apply();
            }
            return new GoogleSignInResult(new GoogleSignInAccount(email));
        }

        public Intent a(c client) {
            context = client.context;
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public d<Status> c(c client) {
            prefs(client.context).edit().remove("authAccount").apply();
            return new d<>(new Status(), false);
        }
    }
}
