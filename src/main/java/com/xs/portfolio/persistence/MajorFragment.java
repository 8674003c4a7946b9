/*
 * Lets a fragment ask its host activity to toggle the sliding menu, as long as that activity is a
 * SlidingMenu.FragmentHolder.
 */
package com.xs.portfolio.persistence;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.xs.portfolio.widget.SlidingMenu;

/**
 * 
 * 
 *   a major fragment. 
 * 
 */
public class MajorFragment extends BaseFragment {
	private SlidingMenu.FragmentHolder mHolder;
	
	@Override
	public void onAttach (Activity activity) {
		super.onAttach( activity );
		try {
			// When the cast fails, only a verbose log line is written, so mHolder stays null and
			// toggleMenu does nothing.
			mHolder = (SlidingMenu.FragmentHolder) activity;
		} catch (ClassCastException e) {
			Log.v(TAG, activity.toString()
					+ " should implement FragmentHolder");
		}
	}
	
	protected void toggleMenu(View v) {
		if( mHolder != null ) {
			mHolder.toggleMenu(v);
		}
	}
}
