// Stand-in for the support library's ActionBarDrawerToggle: shows a drawer icon as the
// action bar's home button and opens or closes the drawer when it is pressed.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openRes;
    private final int closeRes;
    private final Drawable icon;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openRes, int closeRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openRes = openRes;
        this.closeRes = closeRes;
        // A fixed three-bar icon stands in for the library's DrawerArrowDrawable, which turns into
        // an arrow as the drawer slides.
        icon = new Burger(activity.getResources().getDisplayMetrics().density);
    }

    public void syncState() {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(icon);
            bar.setHomeActionContentDescription(drawerLayout.isDrawerOpen(Gravity.START) ? closeRes : openRes);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) return false;
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
        return true;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    // three white bars
    private static class Burger extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        Burger(float density) {
            size = Math.round(24 * density);
            // Always white here, whereas the library's arrow takes its color from the theme.
            paint.setColor(0xffffffff);
            paint.setStrokeWidth(2 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect r = getBounds();
            float inset = r.width() / 6f;
            for (int k = -1; k <= 1; k++) {
                float y = r.exactCenterY() + k * r.height() / 4f;
                canvas.drawLine(r.left + inset, y, r.right - inset, y, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
