// Stand-in for Firebase Instance ID: a random per-install token
// made once and kept in the application's SharedPreferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_iid", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
