// Stand-in for ShowcaseView and its Builder: a dimmed overlay with the hint text over
// the activity's content, dismissed by a tap, shown once per singleShot id.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ShowcaseView extends TextView {

    public ShowcaseView(Activity activity) {
        super(activity);
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
        setTextSize(20);
        setGravity(Gravity.CENTER);
        setPadding(48, 48, 48, 48);
        setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
    }

    public static class Builder {
        private final Activity activity;
        private int text;
        private long shot = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public ShowcaseView.Builder setTarget(ViewTarget target) {
            return this;
        }

        public ShowcaseView.Builder withMaterialShowcase() {
            return this;
        }

        public ShowcaseView.Builder setStyle(int style) {
            return this;
        }

        public ShowcaseView.Builder setContentText(int textRes) {
            text = textRes;
            return this;
        }

        public ShowcaseView.Builder hideOnTouchOutside() {
            return this;
        }

        public ShowcaseView.Builder singleShot(long singleShotId) {
            shot = singleShotId;
            return this;
        }

        public ShowcaseView build() {
            ShowcaseView view = new ShowcaseView(activity);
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
