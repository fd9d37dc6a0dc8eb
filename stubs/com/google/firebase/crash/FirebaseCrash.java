// Stand-in for Firebase Crash Reporting: reports are only logged.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable t) {
        Log.e("FirebaseCrash", "report", t);
    }
}
