// Stand-in for the support library's Loader: loads on a background thread and
// delivers onLoadFinished on the main thread. It owns its results: it keeps the last one, hands it again
// after a configuration change, and releases it when a newer one comes or the loader is reset.
package android.support.v4.content;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager.LoaderCallbacks;

public abstract class Loader<D> {
    private LoaderCallbacks<D> callbacks;
    private boolean abandoned;
    private int generation;
    private D data;

    public void registerListener(LoaderCallbacks<D> callbacks) {
        this.callbacks = callbacks;
    }

    public void abandon() {
        abandoned = true;
    }

    // The loader is dropped with its result.
    public void reset() {
        abandon();
        if (data != null) onCanceled(data);
        data = null;
    }

    public void redeliver() {
        if (data != null && !abandoned && callbacks != null) callbacks.onLoadFinished(this, data);
    }

    public void forceLoad() {
        if (abandoned) return;
        final int g = ++generation;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            D data = loadInBackground();
            main.post(() -> {
                if (g == generation && !abandoned && callbacks != null) {
                    D old = this.data;
                    this.data = data;
                    callbacks.onLoadFinished(this, data);
                    if (old != null && old != data) onCanceled(old);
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
