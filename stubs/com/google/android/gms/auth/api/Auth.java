// Stand-in for Play services' Auth: GOOGLE_SIGN_IN_API (passed to GoogleApiClient.Builder.addApi) and
// GoogleSignInApi (the sign-in calls, see signin/GoogleSignInApi).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final Object GOOGLE_SIGN_IN_API = new Object();
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
