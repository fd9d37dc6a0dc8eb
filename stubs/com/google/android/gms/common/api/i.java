// Stand-in for Play services' ResultCallback (renamed `i` in this build).
package com.google.android.gms.common.api;

public interface i<R> {
    void onResult(R result);
}
