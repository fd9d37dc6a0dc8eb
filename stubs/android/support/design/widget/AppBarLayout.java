// Stand-in for the design library's AppBarLayout: a vertical LinearLayout that never scrolls, so listeners hear offset 0 on layout.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import java.util.ArrayList;

public class AppBarLayout extends LinearLayout {
    private final ArrayList<AppBarLayout.OnOffsetChangedListener> listeners = new ArrayList<>();

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    // How far the children could collapse: their heights above their minimum heights.
    public final int getTotalScrollRange() {
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            range += getChildAt(i).getHeight() - getChildAt(i).getMinimumHeight();
        }
        return Math.max(0, range);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            for (AppBarLayout.OnOffsetChangedListener listener : new ArrayList<>(listeners)) {
                listener.onOffsetChanged(this, 0);
            }
        }
    }

    // OnOffsetChangedListener
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
