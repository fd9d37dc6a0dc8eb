// Stand-in for the support library's CancellationSignal (renamed `b` in this build).
package android.support.v4.os;

import android.os.CancellationSignal;

public class b {
    private final CancellationSignal signal = new CancellationSignal();

    public Object getCancellationSignalObject() {
        return signal;
    }
}
