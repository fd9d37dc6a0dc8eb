// Stand-in for Play services' GoogleSignInAccount: everything is derived from the e-mail.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    // id: "user-" and a stable hash of the e-mail
    public String a() {
        return "user-" + UUID.nameUUIDFromBytes(("id:" + email).getBytes()).toString().substring(0, 12);
    }

    // id token, stable for the e-mail
    public String b() {
        return "tok-" + UUID.nameUUIDFromBytes(("token:" + email).getBytes());
    }

    public String c() {
        return email;
    }

    public String d() {
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }

    public Uri g() {
        return null;
    }
}
