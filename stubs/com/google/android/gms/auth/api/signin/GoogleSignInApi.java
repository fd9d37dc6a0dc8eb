// Stand-in for Play services' GoogleSignInApi (reached as Auth.GoogleSignInApi). The host answers
// the sign-in intent with result data carrying the chosen e-mail under "authAccount" and, for an account
// with a photo, its URI under "photoUrl"; both are kept in the client context's SharedPreferences for
// silent sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private Context context;

    // Also remembers the client's context for getSignInResultFromIntent, which is given none.
    private SharedPreferences prefs(Context ctx) {
        context = ctx;
        return ctx.getSharedPreferences("gms_signin", Context.MODE_PRIVATE);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        SharedPreferences prefs = prefs(client.context);
        String email = prefs.getString("authAccount", null);
        return new OptionalPendingResult<>(new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email, prefs.getString("photoUrl", null))), email != null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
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

    public Intent getSignInIntent(GoogleApiClient client) {
        context = client.context;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
        prefs(client.context).edit().remove("authAccount").remove("photoUrl").apply();
        return new OptionalPendingResult<>(new Status(), false);
    }
}
