/*
 * Hosts the examination screens in one fragment container and serves them through IParentCallBack.
 * That interface covers creating fragments by class name, replacing the visible one with or
 * without a back-stack entry, setting the header title and share-button visibility, holding the
 * current test paper, and a one-time navigation popup. The header back button and the hardware
 * back key go to the current fragment's onPressBack, and the share button goes to its
 * onPressShare. The current fragment is set only when getFragmentByClass creates one, so popping
 * the back stack does not change it.
 */
package com.xs.portfolio.examination;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xs.portfolio.AppConfig;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.TestPaper;
import com.xs.portfolio.persistence.BaseActivity;

public class ExaminationActivity extends BaseActivity implements
		IParentCallBack {
	/**
	 * Intent extra holding the fully qualified class name of the fragment to show first.
	 */
	public static final String DEFAULT_CLASS = "default_class";
	BaseQuestionFragment currentFragment;
	private TestPaper mCurrentPaper;
	
	/**
	 * Starts the activity without the DEFAULT_CLASS extra, so onCreate opens the question list.
	 */
	public void start(Context context) {
		Intent intent = new Intent(context, ExaminationActivity.class);
		context.startActivity(intent);
	}

	@Override
	public BaseQuestionFragment getFragmentByClass(String className) {
		BaseQuestionFragment fragment = null;
		if (className.equals(QuestionDetailsFragment.class.getName())) {
			fragment = new QuestionDetailsFragment(this);
		} else if (className.equals(QuestionResultFragment.class.getName())) {
			fragment = new QuestionResultFragment(this);
		} else if (className.equals(QuestionListFragment.class.getName())) {
            fragment = new QuestionListFragment(this);
        }
        else if (className.equals(QuestionDetailsM2Fragment.class.getName())) {
            fragment = new QuestionDetailsM2Fragment(this);
        }
        else if (className.equals(QuizDetailsFragment.class.getName())) {
            fragment = new QuizDetailsFragment(this);
        }
        else if (className.equals(AwardFragment.class.getName())) {
            fragment = new AwardFragment(this);
        }
		currentFragment = fragment;
		return fragment;
	}

	private BaseQuestionFragment getCurrentFragment() {
		return currentFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examination);
		String opId = getIntent().getStringExtra(DEFAULT_CLASS);
		// With no extra, the question list is shown. changeFragment adds no back-stack entry, so
		// this first screen is the base of the stack.
		if (!TextUtils.isEmpty(opId)) {
			changeFragment(getFragmentByClass(opId));
		} else {
		    changeFragment(getFragmentByClass(QuestionListFragment.class.getName()));
		}
		View back = findViewById(R.id.btn_goback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no current fragment the activity closes; otherwise the fragment decides,
				// for example the detail screens replace themselves with the list.
				BaseQuestionFragment frag = getCurrentFragment();
				if (frag == null) {
					ExaminationActivity.this.finish();
				} else {
					getCurrentFragment().onPressBack();
				}
			}
		});
		View share = findViewById(R.id.btn_right_action);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getCurrentFragment().onPressShare();
			}
		});
	}

	@Override
	public void popupStatck(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		if (tag != null) {
            fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fm.popBackStack();
        }
	}

	@Override
	public void changeFragment(BaseQuestionFragment f) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.frag_content, f, f.getClass().getName());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void changeFragmentWithAddStack(BaseQuestionFragment f) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.frag_content, f,
				f.getClass().getName());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void setHeaderTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.txv_title);
		titleView.setText(title);
	}

	@Override
	public void setRightButtonVisible(int visible) {
		findViewById(R.id.btn_right_action).setVisibility(visible);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z;
		// Returning true consumes the back key, so the system does not finish the activity itself;
		// the fragment decides what back means.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseQuestionFragment frag = getCurrentFragment();
			if (frag == null) {
				finish();
			} else {
				frag.onPressBack();
			}
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void changeFragment(String fName) {
	    BaseQuestionFragment fragment = getFragmentByClass(fName);
	    changeFragment(fragment);
	}

	@Override
	public void setCurrentPaper(TestPaper testPaper) {
		mCurrentPaper = testPaper;
	}
	@Override
	public TestPaper getCurrentPaper() {
		return mCurrentPaper;
	}

	/**
	 * Shows the popup at most once per stored preferences, because the flag is saved before
	 * showing. The y offset of minus the button height puts the popup over the share button rather
	 * than below it. The window is dimmed to 0.3 until the popup is dismissed.
	 */
	private void showWindow(){
		boolean hasShow = AppConfig.getSharedPreferences(this).getBoolean("show_nav_quiz", false);
		if (!hasShow) {
			SharedPreferences.Editor edit = AppConfig.getSharedPreferences(this).edit();
			edit.putBoolean("show_nav_quiz", true);
			edit.apply();

			View navView = LayoutInflater.from(this).inflate(R.layout.navigation,null);
			final PopupWindow window = new PopupWindow(navView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
			window.setOutsideTouchable(true);
			window.setBackgroundDrawable(new ColorDrawable());
			window.setOnDismissListener(new poponDismissListener());
			View share = findViewById(R.id.btn_right_action);
			window.showAsDropDown(share, 0, -share.getHeight());
			backgroundAlpha(0.3f);
		}

	}
	private void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window alpha ranges from 0.0 (transparent) to 1.0 (opaque).
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	/**
	 * Restores full opacity when the navigation popup closes, undoing the dimming in showWindow.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	@Override
	public void showNag() {
		showWindow();
	}
}
