// Stand-in for the support library's LruCache (renamed `android.support.v4.f.g` in this build).
package android.support.v4.f;

import android.util.LruCache;

public class g<K, V> extends LruCache<K, V> {
    public g(int maxSize) {
        super(maxSize);
    }
}
