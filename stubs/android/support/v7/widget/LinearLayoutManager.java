// Stand-in for the support library's LinearLayoutManager: RecyclerView lays its items out as one vertical column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 0;
    }
}
