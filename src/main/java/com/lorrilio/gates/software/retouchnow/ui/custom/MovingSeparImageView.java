/*
 * Draws one drawable, the separator icon unless setIcon replaces it, at an offset that callers
 * set. Each constructor and setIcon anchor the icon's bounds at the origin, and onDraw then
 * translates the canvas so the icon's top-left corner lands at (positionX, positionY).
 */
package com.lorrilio.gates.software.retouchnow.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lorrilio.gates.software.retouchnow.R;

public class MovingSeparImageView extends View {

    private int notActiveSeparatorIcon = R.drawable.separator;
    private Drawable mIcon;

    public MovingSeparImageView(final Context context) {
        super(context);
        mIcon = context.getResources().getDrawable(notActiveSeparatorIcon);
        // Bounds run from (0,0) to the intrinsic size, so the position alone decides where the
        // icon goes. With a 40-pixel-wide icon and positionX 120, it covers x 120 to 160.
        mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
    }

    public MovingSeparImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIcon = context.getResources().getDrawable(notActiveSeparatorIcon);
        mIcon.setBounds(0, 0 , mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
    }
    public MovingSeparImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIcon = context.getResources().getDrawable(notActiveSeparatorIcon);
        mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Context context, int iconId) {
        // The bounds are reset for the new drawable; without this the icon could draw with empty
        // or stale bounds.
        mIcon = context.getResources().getDrawable(iconId);
        mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
    }

    private float positionX;
    private float positionY;

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // save/restore keeps the translation from affecting anything drawn later on this canvas.
        canvas.save();
        canvas.translate(positionX, positionY);
        mIcon.draw(canvas);
        canvas.restore();
    }

    public float getPositionX() {
        return positionX;
    }

    public void setPositionX(float posX) {
        // Only stores the value; the icon moves on the next draw pass, so callers must trigger
        // one, for example with invalidate().
        this.positionX = posX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float posY) {
        this.positionY = posY;
    }
}
