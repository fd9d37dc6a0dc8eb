// Stand-in for Play services' OptionalPendingResult (renamed `d`): a result that is ready or is
// handed to the callback later on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class d<R> {
    private final R result;
    private final boolean done;

    public d(R result, boolean done) {
        this.result = result;
        this.done = done;
    }

    public boolean a() {
        return done;
    }

    public R b() {
        return result;
    }

    public void a(final i<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
