/*
 * Previews a guess that is being created, from a serialized GuessCommitData whose fields are
 * strings, and lets the user submit it. The layout is shared with the betting screen, so the bet
 * section and coin label are hidden and the radio buttons disabled. The header action parses the
 * string fields and calls GuessService.createGuess; on reply it toasts on success and in either
 * case opens the guess list. The remaining time is the parsed end date minus now, counted down
 * each second by TimeCount until onDestroy.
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
import android.widget.Toast;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.GuessCommitData;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.GuessService;
import com.xs.portfolio.ui.ActivityForFragment;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.web.Function;

import java.util.Date;

public class GuessPreviewFragment extends BaseFragment {

	private View fragView;
	private BaseActivity ctx;
	private TextView title;
	private TextView agree;
	private TextView disagree;
	private TextView endTime;
	private TextView surplusTime;
	private TimeCount timeCount = null;

	public static void start(Context ctx, GuessCommitData data) {
		Bundle bundle = new Bundle();
		// onCreateView reads the data back under the same "data" key.
		bundle.putSerializable("data", data);
		ActivityForFragment.startFragment(ctx,GuessPreviewFragment.class.getName(),bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ctx = (BaseActivity) this.getActivity();
		fragView = inflater.inflate(R.layout.frag_guess_cathectic, container, false);
		fragView.findViewById(R.id.guess_cathectic_ll).setVisibility(View.GONE);
		final GuessCommitData data = (GuessCommitData) getArguments().getSerializable("data");
		
		TextView header = (TextView) fragView.findViewById(R.id.guess_cathectic_header_name);
		header.setText("预览");

		TextView coinset = (TextView) fragView.findViewById(R.id.guess_preview_coin);
		coinset.setVisibility(View.GONE);
		
		ImageButton backButton = (ImageButton) fragView.findViewById(R.id.guess_cathectic_header_back);
		backButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ctx.finish();//返回
			}});

		TextView commit = (TextView) fragView.findViewById(R.id.guess_cathectic_header_more);
		// Submits the guess; type, id, change, amount and both rates are parsed from strings here,
		// so a non-numeric value throws NumberFormatException before any request is sent.
		commit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(data != null) {
					GuessService.instance().createGuess(ctx,Integer.valueOf(data.getType()),Long.parseLong(data.getId()),Integer.parseInt(data.getChange()),Integer.parseInt(data.getAmount()),
							Double.parseDouble(data.getAgreeRate()),Double.parseDouble(data.getDisagreeRate()),data.getEndDate(),data.getDescription(),
							new Function<Boolean>(){

						@Override
						public void apply(Boolean success) {
							// The guess list opens whether or not creation succeeded; only the
							// toast depends on success.
							if(success) {
								Toast.makeText(ctx.getApplicationContext(), "创建成功", Toast.LENGTH_SHORT).show();
							}
							GuessListFragment.start(ctx);
						}});
				}
			}
		});
		
		RadioButton yesButton = (RadioButton) fragView.findViewById(R.id.guess_cathectic_yes);
		RadioButton noButton = (RadioButton) fragView.findViewById(R.id.guess_cathectic_no);
		// Disabled because a preview has no side to choose.
		yesButton.setEnabled(false);
		noButton.setEnabled(false);

		title = (TextView) fragView.findViewById(R.id. guess_cathectic_title);
		// The description serves as the title here and is also sent as the guess text on submit.
		title.setText(data.getDescription());
		agree = (TextView) fragView.findViewById(R.id.guess_cathectic_agree);
		agree.setText("赔率:" + data.getAgreeRate());
		disagree = (TextView) fragView.findViewById(R.id.guess_cathectic_disagree);
		disagree.setText("赔率:" + data.getDisagreeRate());
		endTime = (TextView) fragView.findViewById(R.id.guess_cathectic_usefultime);
		// Shows the end date exactly as the raw string in the data.
		endTime.setText(data.getEndDate());
		surplusTime = (TextView) fragView.findViewById(R.id.guess_cathectic_endtime);
		// Remaining milliseconds are the parsed end date minus now; e.g. an end date 90 seconds
		// ahead gives 90000, while a past end date gives a negative value and no running timer.
		Date endDate = DateUtil.getDate(data.getEndDate()); 
		long mills = endDate.getTime() - new Date().getTime();
		surplusTime.setText(DateUtil.formatSurplusTime(mills));
		startTime(mills);
		return fragView;
	}

	@Override
	public void onDestroy() { 
		super.onDestroy(); 
		// Cancelling stops ticks writing to the label after the fragment is gone.
		if(timeCount != null)
			timeCount.cancel();
	}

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
	 * The timer is always stored for onDestroy but started only for positive time; otherwise the
	 * label keeps the constructor's text.
	 */
	private void startTime(long leftTime) {
		timeCount = new TimeCount(leftTime, 1000);
		if(leftTime > 0) {
			timeCount.start();
		}
	}

}
