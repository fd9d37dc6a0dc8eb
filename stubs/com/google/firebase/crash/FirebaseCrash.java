// Stand-in for Firebase Crash Reporting (report renamed `a`): reports are only logged.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void a(Throwable t) {
        Log.e("FirebaseCrash", "report", t);
    }
}
