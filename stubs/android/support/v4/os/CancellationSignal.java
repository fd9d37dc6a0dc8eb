// Stand-in for the support library's CancellationSignal.
package android.support.v4.os;

public class CancellationSignal {
    private final android.os.CancellationSignal signal = new android.os.CancellationSignal();

    public Object getCancellationSignalObject() {
        return signal;
    }
}
