/*
 * Shows example fragments in a swipeable pager with a circle page indicator. onCreateView inflates
 * the layout and builds an ExamplesPagerAdapter, giving it this fragment as its PagerEnable
 * callback. It then attaches the adapter to the CustomViewPager and the pager to the indicator.
 * Pages call enablePagerSwipe to switch swiping on or off. onDestroyView clears the pager's cached
 * drawing and child views.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.adapters.ExamplesPagerAdapter;
import com.lorrilio.gates.software.retouchnow.ui.custom.CustomViewPager;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.viewpagerindicator.CirclePageIndicator;

public class ExamplePagerFragment extends Fragment implements ExamplesPagerAdapter.PagerEnable {
	public static final String LOG_TAG = ExamplePagerFragment.class.getSimpleName();

	CustomViewPager viewPager;
	ExamplesPagerAdapter adapterViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LLog.d(LOG_TAG, "onCreate");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		LLog.d(LOG_TAG, "onCreateView");
		final View snapshotView;
		snapshotView = inflater.inflate(R.layout.fragment_example_pager, container, false);
		viewPager = (CustomViewPager) snapshotView.findViewById(R.id.viewpager);
		LLog.d(LOG_TAG, "onCreateView create ExamplesPagerAdapter");
		// The child fragment manager nests the page fragments in this fragment's lifecycle.
		adapterViewPager = new ExamplesPagerAdapter(getChildFragmentManager(), this);
		viewPager.setAdapter(adapterViewPager);
		CirclePageIndicator mIndicator = (CirclePageIndicator) snapshotView.findViewById(R.id.titles);
		mIndicator.setViewPager(viewPager);

		return snapshotView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewPager.destroyDrawingCache();
		viewPager.removeAllViews();
	}

	@Override
	public void enablePagerSwipe(boolean isEnable) {
		LLog.d(LOG_TAG, "swipe enabled : " + isEnable);
		// viewPager is set in onCreateView, so this must not be called before the view exists.
		viewPager.setPagingEnabled(isEnable);
	}
}
