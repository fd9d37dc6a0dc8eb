// Stand-in for the design library's CollapsingToolbarLayout: a FrameLayout whose collapsed (minimum) height is its toolbar's.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toolbar;

public class CollapsingToolbarLayout extends FrameLayout {
    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getMinimumHeight() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Toolbar) {
                return getChildAt(i).getHeight();
            }
        }
        return super.getMinimumHeight();
    }
}
