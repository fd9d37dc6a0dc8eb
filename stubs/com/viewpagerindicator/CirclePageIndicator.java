// Stand-in for ViewPagerIndicator's CirclePageIndicator: one dot per page, the current one filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private ViewPager pager;
    private int current;

    /**
     * Styling attributes from XML are ignored: the dots are always white with a 4dp radius, unlike
     * the library, which reads colours and radius from its attributes.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(position -> {
            current = position;
            invalidate();
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = (int) (radius * 2 + paint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int n = 0; n < count; n++) {
            paint.setStyle(n == current ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + n * step, y, radius, paint);
        }
    }
}
