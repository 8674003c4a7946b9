/*
 * Shows a read-only view of an existing guess passed as a serialized GuessDataDetail: title, both
 * odds, end time and a live remaining-time label. If the user has joined, the bet section shows
 * the staked coins and the chosen side with the radio buttons disabled; otherwise that section is
 * hidden. The end time is computed as now plus the detail's countdown, and startTime runs a
 * one-second TimeCount that rewrites the remaining time until zero, cancelled in onDestroy.
 */
package com.xs.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.GuessDataDetail;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.ui.ActivityForFragment;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.widget.BetNumericView;

import java.util.Date;

public class GuessPreview2Fragment extends BaseFragment {

	private View fragView;
	private BaseActivity ctx;
	private TextView title;
	private TextView agree;
	private TextView disagree;
	private TextView endTime;
	private TextView surplusTime;
	private TimeCount timeCount = null;

	public static void start(Context ctx, GuessDataDetail data) {
		Bundle bundle = new Bundle();
		// onCreateView reads the detail back under the same "data" key.
		bundle.putSerializable("data", data);
		ActivityForFragment.startFragment(ctx,GuessPreview2Fragment.class.getName(),bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ctx = (BaseActivity) this.getActivity();
		GuessDataDetail data = (GuessDataDetail) getArguments().getSerializable("data");
		fragView = inflater.inflate(R.layout.frag_guess_cathectic, container, false);

		RadioButton yesButton = (RadioButton) fragView.findViewById(R.id.guess_cathectic_yes);
		RadioButton noButton = (RadioButton) fragView.findViewById(R.id.guess_cathectic_no);
		// Not joined: the whole bet section is hidden. Joined: the coin input is swapped for a
		// plain label with the staked amount and the chosen side is checked.
		if(!data.getJoined()) {
			fragView.findViewById(R.id.guess_cathectic_ll).setVisibility(View.GONE);
		} else {
			BetNumericView coin = ((BetNumericView)fragView.findViewById(R.id.guess_cathectic_coin));
			coin.setVisibility(View.GONE);

			TextView coinView = ((TextView)fragView.findViewById(R.id.guess_preview_coin));
			coinView.setText(String.valueOf(data.getCoin()));
			coinView.setVisibility(View.VISIBLE);
			if(data.getAgree()) {
				yesButton.setChecked(true);
			} else {
				noButton.setChecked(true);
			}
		}
		// Disabled in every case, so this screen never changes the choice.
		yesButton.setEnabled(false);
		noButton.setEnabled(false);
		TextView header = (TextView) fragView.findViewById(R.id.guess_cathectic_header_name);
		header.setText("浏览");

		ImageButton backButton = (ImageButton) fragView.findViewById(R.id.guess_cathectic_header_back);
		backButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ctx.finish();//返回
			}});

		TextView commit = (TextView) fragView.findViewById(R.id.guess_cathectic_header_more);
		// The header action is hidden because this screen submits nothing.
		commit.setVisibility(View.GONE);

		title = (TextView) fragView.findViewById(R.id. guess_cathectic_title);
		title.setText(data.getTitle());
		agree = (TextView) fragView.findViewById(R.id.guess_cathectic_agree);
		agree.setText("赔率:" + data.getAgreeRate());
		disagree = (TextView) fragView.findViewById(R.id.guess_cathectic_disagree);
		disagree.setText("赔率:" + data.getDisagreeRate());
		
		endTime = (TextView) fragView.findViewById(R.id.guess_cathectic_usefultime);
		// End time is derived from the current clock plus the countdown in milliseconds; e.g. a
		// countdown of 3600000 shows a time one hour from now.
		endTime.setText(DateUtil.formatSDateCN(new Date(new Date().getTime()+data.getCountdown())));
		surplusTime = (TextView) fragView.findViewById(R.id.guess_cathectic_endtime);
		surplusTime.setText(DateUtil.formatSurplusTime(data.getCountdown()));
		// Must run after surplusTime is assigned, because the TimeCount constructor writes to it.
		startTime(data.getCountdown());
		return fragView;
	}

	@Override
	public void onDestroy() { 
		super.onDestroy(); 
		// timeCount is null only if onCreateView never ran; cancelling stops ticks writing to a
		// dead label.
		if(timeCount != null)
			timeCount.cancel();
	}

	/**
	 * Rewrites surplusTime each second and shows the formatted value of zero when finished.
	 */
	class TimeCount extends CountDownTimer {  
		public TimeCount(long millisInFuture, long countDownInterval) {  
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔  
			surplusTime.setText(DateUtil.formatSurplusTime(millisInFuture));
		}  

		@Override  
		public void onFinish() {// 计时完毕时触发  

			surplusTime.setText(DateUtil.formatSurplusTime(0));
		}  

		@Override  
		public void onTick(long millisUntilFinished) {// 计时过程显示  
			surplusTime.setText(DateUtil.formatSurplusTime(millisUntilFinished));
		}  
	}

	/**
	 * The timer is always stored so onDestroy can cancel it, but started only for positive time;
	 * with zero or less the label keeps the constructor's text.
	 */
	private void startTime(long leftTime) {
		timeCount = new TimeCount(leftTime, 1000);
		if(leftTime > 0) {
			timeCount.start();
		}
	}

}
