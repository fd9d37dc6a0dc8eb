// Stand-in for the support library's StaggeredGridLayoutManager; only its LayoutParams is used.
package android.support.v7.widget;

import android.view.ViewGroup;

public class StaggeredGridLayoutManager {
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setFullSpan(boolean fullSpan) {
        }
    }
}
