package com.xs.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.GuessDataDetail;
import com.xs.portfolio.bean.UserDetails;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.GuessService;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.ui.ActivityForFragment;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.widget.BetNumericView;

import java.util.Date;

/**
 * Betting screen for an existing guess whose int "id" comes from the arguments. It loads the
 * user's coin balance to preset and cap the stake, and the guess detail to show title, rates, end
 * time and a live countdown. Commit needs one side chosen and a nonzero stake before calling
 * `joinGuess`. On success it asks `GuessListFragment` to update and finishes the activity, and
 * `onDestroy` cancels any running countdown.
 */
public class GuessCathecticFragment extends BaseFragment {
	
	private View fragView;
	/**
	 * Host activity, kept for finishing and for service calls made from callbacks.
	 */
	private BaseActivity ctx;
	private RadioButton yesButton, noButton;
	private BetNumericView coinText;
	private TextView agree, disagree, endTime, title,surplusTime;
	/**
	 * Created only when guess detail arrives, hence the null check in onDestroy.
	 */
	private TimeCount timeCount = null;
	/**
	 * Stays 0 until the details callback runs; the stake listener clamps to this value, so any
	 * entry before then is pulled back to 0.
	 */
	private int coin = 0;//用户币
	
	public static void start(Context ctx, Bundle data) {
		ActivityForFragment.startFragment(ctx, GuessCathecticFragment.class.getName(), data);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ctx = (BaseActivity) getActivity();
		fragView = inflater.inflate(R.layout.frag_guess_cathectic, container, false);
		
		// Final so the listeners and callbacks below can capture it; `getInt` yields 0 when the
		// key is missing.
		final int id = getArguments().getInt("id");		
		// 顶部设置			
		
		// title
		TextView name = (TextView) fragView.findViewById(R.id.guess_cathectic_header_name);
		name.setText("投注");
		// back
		ImageButton backButton = (ImageButton) fragView.findViewById(R.id.guess_cathectic_header_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctx.finish();
			}
		});
		
		// commit
		TextView commit = (TextView) fragView.findViewById(R.id.guess_cathectic_header_more);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!yesButton.isChecked() && !noButton.isChecked()){
					Toast.makeText(getActivity(), "请选择投注方!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The stake is read as text and parsed, and a zero stake is refused.
				final long amount = Long.parseLong(coinText.getValue());
				if(amount == 0){
					Toast.makeText(getActivity(), "请输入投注积分!", Toast.LENGTH_SHORT).show();
					return;
				}
				// True bets on the yes side; otherwise noButton is the checked one.
				boolean agree = false;
				if(yesButton.isChecked()){
					agree = true;
				}
				GuessService.instance().joinGuess(
						ctx, id, agree, amount, new Function<Boolean>(){

							@Override
							public void apply(Boolean success) {
								// When the call reports failure nothing further happens here and
								// the screen stays open.
								if(success){
									GuessListFragment.updateData();
									Toast.makeText(ctx.getApplicationContext(), "投注成功", Toast.LENGTH_SHORT).show();
									ctx.finish();
								}
							}
						});
			}
		});
		
		// content
		yesButton= (RadioButton)fragView.findViewById(R.id.guess_cathectic_yes);
		noButton = (RadioButton)fragView.findViewById(R.id.guess_cathectic_no);
		// Each radio clears the other on click, so at most one side is ever checked.
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noButton.setChecked(false);
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				yesButton.setChecked(false);
			}
		});

		//预算圆点文字
		((TextView) fragView.findViewById(R.id.guess_preview_coin)).setVisibility(View.GONE);
		//用户币
		coinText = (BetNumericView) fragView.findViewById(R.id.guess_cathectic_coin);
		UserService.instance().details(ctx, CommonUtils.getUserId(ctx), new Function<UserDetails>() {

			@Override
			public void apply(UserDetails details) {
				if (details != null) {
					coin = details.getCoin();
					// The initial stake is the balance capped at 5: a balance of 12 gives 5, and a
					// balance of 3 gives 3.
					coinText.setValue(""+(coin < 5 ? coin : 5));
				}
			}
		});
		//更新
		IValueChangeLisner listner = new IValueChangeLisner() {
			
			@Override
			public void onValueChanged(View view, String value) {
				// Any stake above the balance is reset to it; with a balance of 8, typing 20
				// becomes 8, while 6 is kept.
				int tmpCoin = Integer.parseInt(coinText.getValue());
				if(tmpCoin > coin){
					coinText.setValue(""+coin);
				}
			}
		};
		coinText.setValueChangeLisner(listner);
		title = (TextView) fragView.findViewById(R.id.guess_cathectic_title);
		agree = (TextView) fragView.findViewById(R.id.guess_cathectic_agree);
		disagree = (TextView) fragView.findViewById(R.id.guess_cathectic_disagree);
		endTime = (TextView) fragView.findViewById(R.id.guess_cathectic_usefultime);
		surplusTime = (TextView) fragView.findViewById(R.id.guess_cathectic_endtime);
		// 投注信息
		GuessService.instance().getGuessDetail(ctx, id, new Function<GuessDataDetail>() {

			@Override
			public void apply(GuessDataDetail obj) {
				if (obj != null) {
					title.setText(obj.getTitle());
					agree.setText("赔率:" + obj.getAgreeRate());
					disagree.setText("赔率:" + obj.getDisagreeRate());
					// End time is now plus the countdown in milliseconds, so a countdown of
					// 3600000 shows one hour from the device's current time.
					endTime.setText(DateUtil.formatSDateCN(new Date(new Date().getTime() + obj.getCountdown())));
					surplusTime.setText(DateUtil.formatSurplusTime(obj.getCountdown()));
					startTime(obj.getCountdown());
				}
			}
		});
		return fragView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops further ticks from writing into the label once the fragment is destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

	private void startTime(long leftTime) {
		// The timer is always built, and its constructor sets the label at once. It only starts
		// when time remains and the fragment is still attached, so a leftTime of 0 shows
		// `formatSurplusTime(0)` and never ticks.
		timeCount = new TimeCount(leftTime, 1000);
		if (leftTime > 0 && getActivity() != null) {
			timeCount.start();
		}
	}

	/**
	 * Inner class so its callbacks can update surplusTime, which is refreshed on each interval and
	 * set to zero at the end.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			surplusTime.setText(DateUtil.formatSurplusTime(millisInFuture));			
		}

		@Override
		public void onFinish() {
			surplusTime.setText(DateUtil.formatSurplusTime(0));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			surplusTime.setText(DateUtil.formatSurplusTime(millisUntilFinished));			
		}
	}
}
