// Stand-in for the support library's GridLayoutManager: rows of spanCount columns; items may span several.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;
    private GridLayoutManager.SpanSizeLookup lookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // Counts below 1 are kept here; the library throws for them.
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup lookup) {
        this.lookup = lookup;
    }

    @Override
    int spans() {
        return spanCount;
    }

    @Override
    int span(int position) {
        return lookup == null ? 1 : lookup.getSpanSize(position);
    }

    // SpanSizeLookup
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
