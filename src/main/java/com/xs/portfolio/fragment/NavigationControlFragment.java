/*
 * Shows a navigation bar with a back button, a title and two right-hand action buttons, and lets
 * the hosting screen reconfigure them after the view exists. Taps on the back button go through
 * goBack. When the attached activity implements FragmentHolder, goBack delegates to it; otherwise
 * it finishes the activity. The setters write to views that are assigned in onCreateView, so they
 * may only be called after that point.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.BaseFragment;

public class NavigationControlFragment extends BaseFragment {
	private final String TAG = getClass().getSimpleName();
	private FragmentHolder mHolder;
	ImageButton btnGoBack;
	TextView txvTitle;
	Button btnRightAction;
	Button btnRightAction2;
	
	/**
	 * Callback an activity implements to take over the back action; onAttach captures it.
	 */
	public interface FragmentHolder {
		public void goBack();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_navigation_control, container, false);
		btnGoBack = (ImageButton) v.findViewById(R.id.btn_goback);
		btnRightAction = (Button) v.findViewById(R.id.btn_right_action);
		btnRightAction2 = (Button) v.findViewById(R.id.btn_right_action2);
		txvTitle = (TextView) v.findViewById(R.id.txv_title);
		
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		// Both right buttons start with do-nothing listeners; setRightButton and setRightButton2
		// replace them when given a non-null listener.
		btnRightAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});
		
		btnRightAction2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});
		
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the cast fails, the exception is only logged and mHolder stays null. goBack then
			// falls back to finishing the activity.
			mHolder = (FragmentHolder) activity;
		}catch(ClassCastException e){
			Log.v(TAG, activity.toString() + " should implement FragmentHolder");
		}
	}
	
	protected void goBack() {
		if(mHolder != null) {
			mHolder.goBack();
		} else {
			// This path needs the fragment to still be attached, since getActivity supplies the
			// activity to finish.
			getActivity().finish();
		}
	}
	
	public void setTitle(String title) {
		txvTitle.setText(title);
	}

	public void setLeftButton(String text, int resId, View.OnClickListener clickListener) {
		// A resId of 0 or below keeps the current background, and a null listener keeps the goBack
		// listener set in onCreateView; the button is made visible in every case.
		if (resId > 0) {
			btnGoBack.setBackgroundResource(resId);
		}
		if (clickListener != null) {
			btnGoBack.setOnClickListener(clickListener);
		}
		btnGoBack.setVisibility(View.VISIBLE);
	}

	public void setRightButton(String text, int resId, View.OnClickListener clickListener) {
		// Unlike the left button, a non-positive resId clears the background by setting resource
		// 0. Null or empty text keeps the current label. For example, setRightButton("Save", 0, l)
		// shows an unstyled button labelled Save that calls l.
		if (resId > 0) {
			btnRightAction.setBackgroundResource(resId);
		} else {
			btnRightAction.setBackgroundResource(0);
		}
		if (text != null && !text.isEmpty()) {
			btnRightAction.setText(text);
		}
		if (clickListener != null) {
			btnRightAction.setOnClickListener(clickListener);
		}
		btnRightAction.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Follows the same rules as setRightButton, applied to the second right-hand button.
	 */
	public void setRightButton2(String text, int resId, View.OnClickListener clickListener) {
		if (resId > 0) {
			btnRightAction2.setBackgroundResource(resId);
		} else {
			btnRightAction2.setBackgroundResource(0);
		}
		if (text != null && !text.isEmpty()) {
			btnRightAction2.setText(text);
		}
		if (clickListener != null) {
			btnRightAction2.setOnClickListener(clickListener);
		}
		btnRightAction2.setVisibility(View.VISIBLE);
	}
	
}
