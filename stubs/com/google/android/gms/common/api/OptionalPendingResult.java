// Stand-in for Play services' OptionalPendingResult: a result that is ready or is
// handed to the callback later on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class OptionalPendingResult<R> {
    private final R result;
    private final boolean done;

    public OptionalPendingResult(R result, boolean done) {
        this.result = result;
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
