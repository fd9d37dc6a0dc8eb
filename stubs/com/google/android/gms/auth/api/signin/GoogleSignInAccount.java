// Stand-in for Play services' GoogleSignInAccount: everything is derived from the e-mail.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.UUID;

public class GoogleSignInAccount {
    private final String email, id, token;

    public GoogleSignInAccount(String email) {
        this.email = email;
        // id: "user-" and a stable hash of the e-mail; the id token is stable for the e-mail too
        id = "user-" + UUID.nameUUIDFromBytes(("id:" + email).getBytes()).toString().substring(0, 12);
        token = "tok-" + UUID.nameUUIDFromBytes(("token:" + email).getBytes());
    }

    // id
    public String a() {
        return id;
    }

    // id token
    public String b() {
        return token;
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
