/*
 * A RecyclerView that reports no overlapping rendering, so the framework skips the offscreen
 * buffer when it applies alpha.
 */
package com.lorrilio.gates.software.retouchnow.ui.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FixedRecycleView extends RecyclerView {
    public FixedRecycleView(Context context) {
        super(context);
    }

    public FixedRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With false, alpha is applied to each child's drawing directly, which costs less but can look
     * different where children overlap.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
