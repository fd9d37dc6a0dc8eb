// Stand-in for the support library's StaggeredGridLayoutManager; only its LayoutParams (`b`) is used.
package android.support.v7.widget;

import android.view.ViewGroup;

public class StaggeredGridLayoutManager {
    public static class b extends ViewGroup.MarginLayoutParams {
        public b(int width, int height) {
            super(width, height);
        }

        // setFullSpan
        public void a(boolean fullSpan) {
        }
    }
}
