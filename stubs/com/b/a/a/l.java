// Stand-in for ShowcaseView (renamed `l`, Builder `l.a`): a dimmed overlay with the hint text over
// the activity's content, dismissed by a tap, shown once per singleShot id.
package com.b.a.a;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class l extends TextView {

    public l(Activity activity) {
        super(activity);
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
        setTextSize(20);
        setGravity(Gravity.CENTER);
        setPadding(48, 48, 48, 48);
        setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
    }

    public static class a {
        private final Activity activity;
        private int text;
        private long shot = -1;

        public a(Activity activity) {
            this.activity = activity;
        }

        public a a(com.b.a.a.a.b target) {
            return this;
        }

        public a b() {
            return this;
        }

        public a b(int style) {
            return this;
        }

        public a a(int textRes) {
            text = textRes;
            return this;
        }

        public a c() {
            return this;
        }

        public a a(long singleShotId) {
            shot = singleShotId;
            return this;
        }

        public l a() {
            l view = new l(activity);
            SharedPreferences prefs = activity.getSharedPreferences("showcase_internal", 0);
            if (shot != -1 && prefs.getBoolean("hasShot" + shot, false)) {
                return view;
            }
            if (text != 0) {
                view.setText(text);
            }
            activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
            if (shot != -1) {
                prefs.edit().putBoolean("hasShot" + shot, true).apply();
            }
            return view;
        }
    }
}
