// Stand-in for the support library's DrawerLayout: the main child fills it; the drawer child (layout_gravity start)
// is shown over it, above a dim scrim, while open. A touch outside the open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    /**
     * Only two callbacks; the library's listener also has onDrawerSlide and onDrawerStateChanged.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a left-edge child is a drawer here; the library also allows right ones.
     */
    private boolean isDrawer(View child) {
        int g = ((LayoutParams) child.getLayoutParams()).gravity;
        return g != LayoutParams.UNSPECIFIED_GRAVITY
                && (Gravity.getAbsoluteGravity(g, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    private View drawer() {
        for (int k = 0; k < getChildCount(); k++) {
            if (isDrawer(getChildAt(k))) return getChildAt(k);
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) child.setVisibility(INVISIBLE);
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    public void removeDrawerListener(DrawerListener listener) {
        listeners.remove(listener);
    }

    public void closeDrawer(View drawerView) {
        if (drawerView.getVisibility() != VISIBLE) return;
        drawerView.setVisibility(INVISIBLE);
        for (DrawerListener l : new ArrayList<>(listeners)) l.onDrawerClosed(drawerView);
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == VISIBLE;
    }

    /**
     * Gravity is ignored here and in closeDrawer(int), and no drawer means no-op; the library
     * matches gravity and throws when none is found.
     */
    public void openDrawer(int gravity) {
        View d = drawer();
        if (d == null || d.getVisibility() == VISIBLE) return;
        d.setVisibility(VISIBLE);
        for (DrawerListener l : new ArrayList<>(listeners)) l.onDrawerOpened(d);
    }

    public void closeDrawer(int gravity) {
        View d = drawer();
        if (d != null) closeDrawer(d);
    }

    public boolean isDrawerOpen(int gravity) {
        View d = drawer();
        return d != null && isDrawerOpen(d);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View d = drawer();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && d != null && isDrawerOpen(d)
                && (ev.getX() < d.getLeft() || ev.getX() > d.getRight())) {
            closeDrawer(d);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (isDrawer(child) && child.getVisibility() == VISIBLE) canvas.drawColor(0x99000000);
        return super.drawChild(canvas, child, drawingTime);
    }
}
