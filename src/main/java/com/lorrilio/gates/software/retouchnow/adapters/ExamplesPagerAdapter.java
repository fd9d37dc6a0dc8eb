package com.lorrilio.gates.software.retouchnow.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.ui.ExampleFragment;

/**
 * Before/after example pages. Dragging a page's slider turns the pager's swiping off until the
 * finger is lifted.
 */
public class ExamplesPagerAdapter extends FragmentPagerAdapter {
    /**
     * Each row is {before, after} drawable ids. The row count is the page count, so adding a row
     * adds a page.
     */
    private static final int[][] EXAMPLES = {
            {R.drawable.example_before_1, R.drawable.example_after_1},
            {R.drawable.example_before_2, R.drawable.example_after_2},
            {R.drawable.example_before_3, R.drawable.example_after_3},
    };

    private final PagerEnable pagerEnable;

    public interface PagerEnable {
        void enablePagerSwipe(boolean isEnable);
    }

    public ExamplesPagerAdapter(FragmentManager fragmentManager, PagerEnable pagerEnable) {
        super(fragmentManager);
        this.pagerEnable = pagerEnable;
    }

    @Override
    public Fragment getItem(int position) {
        ExampleFragment page = new ExampleFragment();
        Bundle args = new Bundle();
        args.putString("urlPhotoBefore", "drawable://" + EXAMPLES[position][0]);
        args.putString("urlPhotoAfter", "drawable://" + EXAMPLES[position][1]);
        page.setArguments(args);
        // Examples are not files, so there is nothing to share.
        page.setFabVisibility(false);
        // The boolean is inverted: move true asks the host to disable swiping, and move false
        // enables it again.
        page.setListener(move -> pagerEnable.enablePagerSwipe(!move));
        return page;
    }

    @Override
    public int getCount() {
        return EXAMPLES.length;
    }
}
