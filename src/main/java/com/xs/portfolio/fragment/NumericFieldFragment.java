/*
 * Provides an integer field with increase and decrease buttons. Clicks go through increase and
 * decrease, which hand the step to the attached activity when it implements FragmentHolder.
 * Otherwise the fragment changes the field text itself by 1. getValue reads the field directly, so
 * the text must parse as an int.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.BaseFragment;

public class NumericFieldFragment extends BaseFragment {
	private final String TAG = getClass().getSimpleName();
	private FragmentHolder mHolder;
	
	ImageButton btnInc;
	ImageButton btnDec;
	EditText edtValue;
	
	/**
	 * Lets the host activity own the stepping; when it is present, the fragment does not touch the
	 * field itself.
	 */
	public interface FragmentHolder {
		public void increase();

		public void decrease();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_numeric_field, container, false);
		btnInc = (ImageButton) v.findViewById(R.id.btn_increase);
		btnDec = (ImageButton) v.findViewById(R.id.btn_decrease);
		edtValue = (EditText) v.findViewById(R.id.edt_numeric_value);

		btnInc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				increase();
			}
		});
		
		btnDec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decrease();
			}
		});
		
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is only logged; mHolder stays null and the local step of 1 is used.
			mHolder = (FragmentHolder) activity;
		}catch(ClassCastException e){
			Log.v(TAG, activity.toString() + " should implement FragmentHolder");
		}
	}
	
	protected void increase() {
		if(mHolder != null) {
			mHolder.increase();
		} else {
			// Integer.parseInt throws NumberFormatException on empty or non-integer text such as
			// "" or "3.5"; "7" becomes "8".
			Integer val = Integer.parseInt(edtValue.getText().toString());
			val += 1;
			edtValue.setText(val.toString());
		}
	}

	protected void decrease() {
		if(mHolder != null) {
			mHolder.decrease();
		} else {
			// There is no lower bound here: "0" becomes "-1".
			Integer val = Integer.parseInt(edtValue.getText().toString());
			val -= 1;
			edtValue.setText(val.toString());
		}
	}
	
	/**
	 * Parses the current text on each call, so it reflects both typed edits and holder changes;
	 * non-integer text throws NumberFormatException.
	 */
	public Integer getValue() {
		Integer val;
		val = Integer.parseInt(edtValue.getText().toString());
		return val;
	}
}
