// Stand-in for the support library's Loader (renamed `e` in this build): loads on a background thread and
// delivers onLoadFinished on the main thread.
package android.support.v4.content;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.u;

public abstract class e<D> {
    private u.a<D> callbacks;
    private boolean abandoned;
    private int generation;

    public void registerListener(u.a<D> callbacks) {
        this.callbacks = callbacks;
    }

    public void abandon() {
        abandoned = true;
    }

    // forceLoad
    public void s() {
        if (abandoned) return;
        final int g = ++generation;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            D data = loadInBackground();
            main.post(() -> {
                if (g == generation && !abandoned && callbacks != null) {
                    callbacks.onLoadFinished(this, data);
                } else {
                    onCanceled(data);
                }
            });
        }, "loader").start();
    }

    protected abstract D loadInBackground();

    protected void onCanceled(D data) {
    }
}
