package com.xs.portfolio.edit;

import android.view.MotionEvent;
import android.view.View;

import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.persistence.BaseFragment;

/**
 * One step of PortilioEditActivity. A step keeps its inflated view, its host as CallBackHander
 * and the portfolio details the host caches; the host passes it back presses and touches.
 */
public class StepFragment extends BaseFragment {
	protected View fragView;
	protected CallBackHander callBack;
	protected PortFolioDetails mPortFolioDetails;

	protected View findViewById(int id) {
		return fragView.findViewById(id);
	}

	public void onBackPressed() {
		callBack.goToPreviousStep();
	}

	public void onTouchEvent(MotionEvent event) {
	}
}
