/*
 * A ResultFragment variant for examples. It marks itself as not a result before the parent builds
 * its view, and it changes a separator start position of exactly 0 into 0.5.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ExampleFragment extends ResultFragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before the superclass builds the view.
		this.isResult = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setSeparatorOnStartPosition(float x) {
		// Only an exact 0 becomes 0.5; any other x, including a negative one, is passed on
		// unchanged.
		if (x == 0){
			super.setSeparatorOnStartPosition(0.5f);
		}else {
			super.setSeparatorOnStartPosition(x);
		}
	}

	@Override
	protected void redrawSeparatorIcon() {
		super.redrawSeparatorIcon();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
