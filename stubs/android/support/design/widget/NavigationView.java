// Stand-in for the design library's NavigationView: a plain FrameLayout holding the drawer's own views.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NavigationView extends FrameLayout {
    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
