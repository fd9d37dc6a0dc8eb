// Stand-in for the design library's Snackbar: a bar with a message and an optional action at the bottom of the screen.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;
    private static Snackbar shown;
    private final ViewGroup parent;
    private final int duration;
    private LinearLayout bar;
    private Button action;

    private Snackbar(View anchor, CharSequence text, int duration) {
        // The nearest CoordinatorLayout or the window's content frame; none (e.g. a null anchor): nothing is shown.
        Object v = anchor;
        while (v instanceof View && !(v instanceof CoordinatorLayout
                || v instanceof FrameLayout && ((View) v).getId() == android.R.id.content)) {
            v = ((View) v).getParent();
        }
        parent = v instanceof ViewGroup ? (ViewGroup) v : null;
        this.duration = duration;
        // With no CoordinatorLayout or content frame above the view, this stub shows nothing,
        // unlike the support library, whose make throws IllegalArgumentException.
        if (parent == null) {
            return;
        }
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        bar.setPadding(pad * 2, pad, pad, pad);
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(context, null, android.R.attr.borderlessButtonStyle);
        action.setVisibility(View.GONE);
        bar.addView(action);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view == null ? null : view.getResources().getText(resId), duration);
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        return setAction(bar == null ? null : bar.getResources().getText(resId), listener);
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        // A null listener still shows the action here, unlike the support library, which hides the
        // action for a null listener or empty text.
        if (bar != null) {
            action.setText(text);
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(v -> {
                listener.onClick(v);
                dismiss();
            });
        }
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        if (action != null) {
            action.setTextColor(color);
        }
        return this;
    }

    // Replaces the snackbar shown; short and long ones go away by themselves.
    public void show() {
        if (bar == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(this::show);
            return;
        }
        if (shown != null) {
            shown.dismiss();
        }
        shown = this;
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != LENGTH_INDEFINITE) {
            // These are 2000 and 3500 ms here, unlike the support library's 1500 and 2750 ms.
            main.postDelayed(this::dismiss, duration == LENGTH_SHORT ? 2000 : 3500);
        }
    }

    private void dismiss() {
        parent.removeView(bar);
        if (shown == this) {
            shown = null;
        }
    }
}
