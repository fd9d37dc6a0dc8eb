/*
 * A LinearLayout that binds a title and subtitle to two child TextViews found after inflation;
 * bindTo shows or hides each one depending on its text, and setTextSize changes only the title.
 */
package com.lorrilio.gates.software.retouchnow.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilio.gates.software.retouchnow.R;

/**
 * This class represents a title and a subtitle; an empty value hides its view.
 */

public class HeaderView extends LinearLayout {

    TextView title;
    TextView subTitle;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // title and subTitle stay null until this runs, so bindTo and setTextSize need a view
        // inflated from XML whose children carry R.id.name and R.id.last_seen.
        title = (TextView) findViewById(R.id.name);
        subTitle = (TextView) findViewById(R.id.last_seen);
    }

    public void bindTo(String titleText, String subTitleText) {
        // Each view is handled on its own, so a null subtitle hides only the subtitle and leaves
        // the title showing.
        hideOrSetText(title, titleText);
        hideOrSetText(subTitle, subTitleText);
    }

    /**
     * Null or empty text hides the view. Other text is set and shows the view again.
     */
    private void hideOrSetText(TextView textView, String text) {
        if (text == null || text.equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void setTextSize(float size){
        // The size is in raw pixels, not sp, so it ignores the user's font scale; the subtitle
        // keeps its size.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
