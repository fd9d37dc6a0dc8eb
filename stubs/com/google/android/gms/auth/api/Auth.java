// Stand-in for Play services' Auth (f = GOOGLE_SIGN_IN_API, k = GoogleSignInApi). The host answers
// the sign-in intent with result data carrying the chosen e-mail under "authAccount" and, for an account
// with a photo, its URI under "photoUrl"; both are kept in the client context's SharedPreferences for
// silent sign-in.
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
            SharedPreferences prefs = prefs(client.context);
            String email = prefs.getString("authAccount", null);
            return new d<>(new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email, prefs.getString("photoUrl", null))), email != null);
        }

        public GoogleSignInResult a(Intent data) {
            String email = data == null ? null : data.getStringExtra("authAccount");
            if (email == null) {
                return new GoogleSignInResult(null);
            }
            String photo = data.getStringExtra("photoUrl");
            if (context != null) {
                prefs(context).edit().putString("authAccount", email).putString("photoUrl", photo).apply();
            }
            return new GoogleSignInResult(new GoogleSignInAccount(email, photo));
        }

        public Intent a(c client) {
            context = client.context;
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public d<Status> c(c client) {
            prefs(client.context).edit().remove("authAccount").remove("photoUrl").apply();
            return new d<>(new Status(), false);
        }
    }
}
