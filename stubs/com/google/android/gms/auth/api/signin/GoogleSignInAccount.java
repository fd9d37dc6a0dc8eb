// Stand-in for Play services' GoogleSignInAccount: everything but the photo is derived from the e-mail.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.UUID;

public class GoogleSignInAccount {
    private final String email, id, token;
    private final Uri photo;

    public GoogleSignInAccount(String email, String photo) {
        this.email = email;
        this.photo = photo == null ? null : Uri.parse(photo);
        // id: "user-" and a stable hash of the e-mail; the id token is stable for the e-mail too
        id = "user-" + UUID.nameUUIDFromBytes(("id:" + email).getBytes()).toString().substring(0, 12);
        token = "tok-" + UUID.nameUUIDFromBytes(("token:" + email).getBytes());
    }

    // id
    public String getId() {
        return id;
    }

    // id token
    public String getIdToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }

    // photo URL, or null for an account without a photo
    public Uri getPhotoUrl() {
        return photo;
    }
}
