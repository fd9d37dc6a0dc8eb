// Stand-in for the support library's LoaderManager (renamed `u` in this build).
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.e;
import android.util.SparseArray;

public class u {
    public interface a<D> {
        e<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(e<D> loader, D data);

        void onLoaderReset(e<D> loader);
    }

    private final SparseArray<e<?>> loaders = new SparseArray<>();

    // initLoader: an existing loader is kept, a new one starts loading
    @SuppressWarnings("unchecked")
    public <D> e<D> a(int id, Bundle args, a<D> callbacks) {
        e<D> loader = (e<D>) loaders.get(id);
        if (loader == null) {
            loader = callbacks.onCreateLoader(id, args);
            loaders.put(id, loader);
            loader.registerListener(callbacks);
            loader.s();
        } else {
            loader.registerListener(callbacks);
        }
        return loader;
    }

    // restartLoader: the old loader's result is dropped; the caller forces the new one to load
    public <D> e<D> b(int id, Bundle args, a<D> callbacks) {
        e<?> old = loaders.get(id);
        if (old != null) old.abandon();
        e<D> loader = callbacks.onCreateLoader(id, args);
        loaders.put(id, loader);
        loader.registerListener(callbacks);
        return loader;
    }

    // After a configuration change the retained loaders hand their last results to their callbacks again.
    void redeliver() {
        for (int k = 0; k < loaders.size(); k++) loaders.valueAt(k).redeliver();
    }

    void destroy() {
        for (int k = 0; k < loaders.size(); k++) loaders.valueAt(k).reset();
        loaders.clear();
    }
}
