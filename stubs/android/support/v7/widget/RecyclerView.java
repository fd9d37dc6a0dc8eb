// Stand-in for the support library's RecyclerView: a plain ViewGroup holding one bound holder per item, laid out in rows, scrolled by dragging.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private RecyclerView.Adapter adapter;
    private LayoutManager layout;
    private final ArrayList<RecyclerView.ViewHolder> holders = new ArrayList<>();
    private final ArrayList<RecyclerView.OnScrollListener> scrollListeners = new ArrayList<>();
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final RecyclerView.State state = new RecyclerView.State();
    private final int slop;
    private int contentHeight;
    private float downY, lastY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        requestLayout();
    }

    /**
     * Creates and binds a holder for every item at once, keeping all as children; the library
     * binds only the views on screen and recycles them.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.view = this;
        }
        fill(0, Integer.MAX_VALUE);
    }

    /**
     * Ignored here; the library uses it to avoid re-measuring itself on adapter changes.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    /**
     * Child index equals adapter position here because every item keeps a child; the library looks
     * up the child's holder instead.
     */
    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    // Creates (when the view type changed) and binds the holders of items from..to-1; a full fill drops holders past the end.
    void fill(int from, int to) {
        int n = adapter == null ? 0 : adapter.getItemCount();
        for (int i = Math.min(from, holders.size()); i < Math.min(n, to); i++) {
            int type = adapter.getItemViewType(i);
            RecyclerView.ViewHolder h = i < holders.size() ? holders.get(i) : null;
            if (h == null || h.type != type) {
                if (h != null) {
                    removeViewAt(i);
                    h.position = -1;
                }
                h = adapter.onCreateViewHolder(this, type);
                h.type = type;
                if (i < holders.size()) {
                    holders.set(i, h);
                } else {
                    holders.add(h);
                }
                addView(h.itemView, i);
            }
            h.position = i;
            adapter.onBindViewHolder(h, i);
        }
        while (to > n && holders.size() > n) {
            holders.remove(n).position = -1;
            removeViewAt(n);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int spans = layout == null ? 1 : layout.spans();
        int inner = width - getPaddingLeft() - getPaddingRight();
        int col = 0, y = getPaddingTop(), rowHeight = 0;
        Rect offsets = new Rect(), sum = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Oversized spans are clamped here; the library's grid throws IllegalArgumentException
            // for them.
            int span = Math.min(spans, layout == null ? 1 : layout.span(i));
            if (col + span > spans) {
                y += rowHeight;
                col = 0;
                rowHeight = 0;
            }
            sum.setEmpty();
            for (ItemDecoration d : decorations) {
                offsets.setEmpty();
                d.getItemOffsets(offsets, v, this, state);
                sum.set(sum.left + offsets.left, sum.top + offsets.top, sum.right + offsets.right, sum.bottom + offsets.bottom);
            }
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            int x = getPaddingLeft() + inner * col / spans;
            int cellWidth = getPaddingLeft() + inner * (col + span) / spans - x;
            v.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                            sum.left + sum.right + lp.leftMargin + lp.rightMargin, lp.width),
                    lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            RecyclerView.ViewHolder h = holders.get(i);
            h.x = x + sum.left + lp.leftMargin;
            h.y = y + sum.top + lp.topMargin;
            rowHeight = Math.max(rowHeight, v.getMeasuredHeight() + sum.top + sum.bottom + lp.topMargin + lp.bottomMargin);
            col += span;
        }
        contentHeight = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(contentHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            RecyclerView.ViewHolder h = holders.get(i);
            v.layout(h.x, h.y, h.x + v.getMeasuredWidth(), h.y + v.getMeasuredHeight());
        }
        scrollTo(0, Math.min(getScrollY(), Math.max(0, contentHeight - (bottom - top))));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return onTouchEvent(e) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > slop) {
                    dragging = true;
                    lastY = y;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    // Scrolls the view itself, so getScrollY changes; the library moves its
                    // children and does not support scrollTo.
                    scrollTo(0, Math.max(0, Math.min(contentHeight - getHeight(), getScrollY() + (int) (lastY - y))));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Scrolling stops on release; the library flings on and reports
                // SCROLL_STATE_SETTLING first.
                if (dragging) {
                    dragging = false;
                    setScrollState(SCROLL_STATE_IDLE);
                }
                break;
        }
        return true;
    }

    private void setScrollState(int newState) {
        for (RecyclerView.OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, newState);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any MarginLayoutParams passes here; the library requires its own
        // RecyclerView.LayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    // Adapter
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> {
        RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        /**
         * Ignored here; the library records it and throws IllegalStateException if observers are
         * registered.
         */
        public void setHasStableIds(boolean hasStableIds) {
        }

        public final void notifyDataSetChanged() {
            if (view != null) {
                view.fill(0, Integer.MAX_VALUE);
            }
        }

        public final void notifyItemChanged(int position) {
            if (view != null) {
                view.fill(position, position + 1);
            }
        }
    }

    // ViewHolder
    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1, type, x, y;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            return type;
        }
    }

    // OnScrollListener; states 0 = idle, 1 = dragging
    public abstract static class OnScrollListener {
        /**
         * Only state changes reach listeners here; the library also calls onScrolled with each
         * scroll's deltas.
         */
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    // State
    public static class State {
    }

    public abstract static class LayoutManager {
        int spans() {
            return 1;
        }

        int span(int position) {
            return 1;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        }
    }
}
