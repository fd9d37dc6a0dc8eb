// Stand-in for the support library's LoaderManager.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.SparseArray;

public class LoaderManager {
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final SparseArray<Loader<?>> loaders = new SparseArray<>();

    // initLoader: an existing loader is kept, a new one starts loading
    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks) {
        Loader<D> loader = (Loader<D>) loaders.get(id);
        if (loader == null) {
            loader = callbacks.onCreateLoader(id, args);
            loaders.put(id, loader);
            loader.registerListener(callbacks);
            loader.forceLoad();
        } else {
            loader.registerListener(callbacks);
        }
        return loader;
    }

    // The old loader's result is dropped; the caller forces the new one to load.
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks) {
        Loader<?> old = loaders.get(id);
        if (old != null) old.abandon();
        Loader<D> loader = callbacks.onCreateLoader(id, args);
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
