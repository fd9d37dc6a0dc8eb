// Stand-in for the support library's ViewPager: shows one page at a time; a horizontal drag turns the page.
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the current page, sized to fill the pager, and turns at most one page per swipe when
 * the finger lifts, with no animation. The library ViewPager also keeps the pages beside the
 * current one and scrolls with the finger as it drags.
 */
public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        /**
         * This is the only callback here. The library's listener also has onPageScrolled and
         * onPageScrollStateChanged.
         */
        void onPageSelected(int position);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final int slop;
    private PagerAdapter adapter;
    private int current;
    private int pageIndex = -1;
    private Object page;
    private float downX;
    private float downY;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null && page != null) this.adapter.destroyItem(this, pageIndex, page);
        page = null;
        pageIndex = -1;
        current = 0;
        this.adapter = adapter;
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) return;
        current = item;
        if (page != null) populate();
        requestLayout();
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    // The pages are made when the pager is first measured, after its owner has finished setting up.
    private void populate() {
        if (adapter == null || adapter.getCount() == 0 || (page != null && pageIndex == current)) return;
        if (page != null) adapter.destroyItem(this, pageIndex, page);
        pageIndex = current;
        page = adapter.instantiateItem(this, current);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int k = 0; k < getChildCount(); k++) getChildAt(k).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int k = 0; k < getChildCount(); k++) getChildAt(k).layout(0, 0, r - l, b - t);
    }

    // Records a DOWN; for any other event tells whether it is a horizontal drag beyond the slop.
    private boolean swiped(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        return dx > slop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swiped(ev) && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swiped(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            setCurrentItem(current + (ev.getX() < downX ? 1 : -1));
        }
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("super", super.onSaveInstanceState());
        b.putInt("current", current);
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle b = (Bundle) state;
        super.onRestoreInstanceState(b.getParcelable("super"));
        current = b.getInt("current");
    }
}
