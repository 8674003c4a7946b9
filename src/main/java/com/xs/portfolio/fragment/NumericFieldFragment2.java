/*
 * Provides an integer field whose buttons change the value in steps of 5, never going below zero.
 * The increase, decrease and getValue methods each parse the field text when called, so the field
 * must hold an integer or Integer.parseInt throws. A FragmentHolder is captured in onAttach when
 * the activity implements it.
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

public class NumericFieldFragment2 extends BaseFragment {

	private final String TAG = getClass().getSimpleName();
	private FragmentHolder mHolder;

	ImageButton btnInc;
	ImageButton btnDec;
	EditText edtValue;

	public interface FragmentHolder {
		public void increase();

		public void decrease();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_numeric_field2, container, false);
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
			// A failed cast is only logged, leaving mHolder null.
			mHolder = (FragmentHolder) activity;
		} catch (ClassCastException e) {
			Log.v(TAG, activity.toString()
					+ " should implement FragmentHolder");
		}
	}

	protected void increase() {
		// For example, "10" becomes "15"; empty or non-integer text throws NumberFormatException.
		Integer val = Integer.parseInt(edtValue.getText().toString());
		val += 5;
		edtValue.setText(val.toString());
	}

	protected void decrease() {
		Integer val = Integer.parseInt(edtValue.getText().toString());
		// Clamps at zero: 7 gives 2, 3 gives 0 rather than -2, and 0 stays 0.
		val = val - 5 >= 0?val - 5:0;
		edtValue.setText(val.toString());
	}

	/**
	 * Reads the field on each call; non-integer text throws NumberFormatException.
	 */
	public Integer getValue() {
		Integer val;
		val = Integer.parseInt(edtValue.getText().toString());
		return val;
	}
}
