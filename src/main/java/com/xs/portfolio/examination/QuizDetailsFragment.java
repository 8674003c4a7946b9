/*
 * Shows the daily guess question, accepts one submitted answer, lets the user claim an award and
 * counts down the time left. onCreateView wires the views and requests the guess paper at once.
 * The callback stores the GuessDetail that submit, award and share use afterwards. It restores an
 * earlier answer from comma-separated text, and either shows the server's message or starts a
 * TimeCount. While a TimeCount runs, each tick writes the remaining time into leftTimeView and,
 * through getLeftTimeString, a title into messageView. onDestroy cancels the timer.
 */
package com.xs.portfolio.examination;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.GuessDetail;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.services.TestService;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.widget.QuestionView;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题详细
 */
@SuppressLint("ValidFragment")
public class QuizDetailsFragment extends BaseQuestionFragment implements View.OnClickListener {
	IParentCallBack mParent;
	TextView messageView; 
	TextView leftTimeView;  //剩余时间控件
	
	Button getAward; //领取奖励
	Button submit; //提交
	
	TextView titleView;
	QuestionView questionview;
	/**
	 * Null until the guess paper arrives; share and submit check for that before reading it.
	 */
	private GuessDetail guessDetail;
	
	
	
	public QuizDetailsFragment(IParentCallBack parent) {
		mParent = parent;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_quiz_details, container, false);
		mParent.setRightButtonVisible(View.VISIBLE);

		messageView = (TextView) v.findViewById(R.id.id_quiz_message);
		leftTimeView = (TextView) v.findViewById(R.id.left_time);
		mParent.setHeaderTitle("每日竞猜");
		
		
		getAward = (Button) v.findViewById(R.id.get_award);
		submit = (Button) v.findViewById(R.id.submit_guess);
		titleView = (TextView) v.findViewById(R.id.title);
		questionview = (QuestionView) v.findViewById(R.id.question_details);
		
		getAward.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		// A request is sent each time the view is created, and the UI is filled in when it
		// replies.
		getGuessDetails();
		return v;
	}
	
	
	/**
	 * Kept so startTime and onDestroy can cancel a timer that is still running.
	 */
	TimeCount timeCount = null;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops ticks that would otherwise keep writing into this fragment's views after it is
		// destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}
	
	@Override
	public void onPressBack() {
		getActivity().finish();
	}

	@Override
	public void onPressShare() {
		// Sharing needs the question id, so it does nothing before the paper has loaded.
		if (guessDetail != null && guessDetail.getQuestion() != null) {
			ShareService.instance().shareExamQuestion(getActivity(), String.valueOf(guessDetail.getQuestion().getQid()));
		}
	}
	
	private void getAward() {
		TestService.instance().getAward(getActivity(), guessDetail.getSessionId(), new Function<String>() {
			@Override
			public void apply(String message) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				getAward.setEnabled(false);
				getAward.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.get_award) { // 领取奖励
			getAward();
			
		}else if (view.getId() == R.id.submit_guess) {
			if (guessDetail != null) {
				// At least one choice must be selected before anything is sent.
				if (!guessDetail.getQuestion().hasAnswered()) {
					Toast.makeText(getActivity(), "请选择答案", Toast.LENGTH_SHORT).show();
					
				} else {
					TestService.instance().guessCommit(getActivity(), guessDetail, new Function<String>() {
						
						@Override
						public void apply(String response) {
							// Shows the server's message only if the JSON has one. The submit
							// button is hidden after any reply, including null, so the guess
							// cannot be sent twice from this screen.
							if (response != null) {
								JSONObject jObject = JSONObject.parseObject(response);
								
								if (jObject.containsKey("message")) {
									String message = jObject.getString("message");
									Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
								}
							}
							submit.setVisibility(View.GONE);
						}
					});
				}
				
			}
		}
	}
	
	
	/**
	 * Turns "1,3" into [1, 3]. Java's split drops trailing empty pieces, so "1,3," gives the same
	 * result, but "1,,3" throws NumberFormatException on the empty middle piece.
	 */
	private List<Integer> stringToIntList(String value) {
		List<Integer> list = new ArrayList<Integer>();
		
		String[] array = value.split(",");
		for (String item: array) {
			list.add(Integer.parseInt(item));
		}
		
		return list;
	}

	private void getGuessDetails() {
		TestService.instance().getGuessPaper(getActivity(), new Function<GuessDetail>() {
			@Override
			public void apply(GuessDetail detail) {
				if (detail != null && detail.getQuestion() != null) {
					// A non-empty prev hides submit and, below, is restored as the question's
					// selected answer before the view draws it.
					submit.setVisibility(TextUtils.isEmpty(detail.getPrev()) ? View.VISIBLE : View.INVISIBLE);
					
					guessDetail = detail;
					
					if (!TextUtils.isEmpty(guessDetail.getPrev())) {
						guessDetail.getQuestion().initAnswer(stringToIntList(guessDetail.getPrev()));
					}
					
					titleView.setText(detail.getQuestion().getName());
					questionview.setQuestion(0, detail.getQuestion());
					
					// The award button is only changed when the result says there is an award. It
					// is enabled only while the award has not been received; otherwise it keeps
					// its layout state.
					if (guessDetail.getResult() != null && guessDetail.getResult().isHaveAward()) {
						getAward.setVisibility(View.VISIBLE);
						getAward.setEnabled(guessDetail.getResult().isReceive() ? false : true);
					}
					
					// 显示提示信息
					if ((guessDetail.getResult() != null) 
							&& (guessDetail.getResult().getMessage() != null) 
							&& (!guessDetail.getResult().getMessage().equals(""))) {
						// A message takes the countdown's place: the time view is removed and the
						// message is shown in red.
						leftTimeView.setVisibility(View.GONE);
						messageView.setText(guessDetail.getResult().getMessage());
						messageView.setTextColor(getResources().getColor(R.color.red));
					} else {
					
					
					// Countdown is in milliseconds. Zero or less builds the timer, which shows
					// "00小时00分", but never starts it. Not with a message, which its title would overwrite.
					startTime(guessDetail.getCountdown());
					}
					
					mParent.showNag();
				}
			}
		});
	}
	
	
	/**
	 * Converts milliseconds to whole hours and minutes, dropping seconds. For example, 3,725,000
	 * ms gives 62 minutes, so hour 1 and min 2, which becomes "01小时02分". Hours of 100 or more
	 * print in full with no padding. It also sets the title in messageView: the long-time title
	 * from 15 hours up.
	 */
	private String getLeftTimeString(long millis) {
		long sumMin = millis / (60 * 1000);
		int hour =  (int) (sumMin / 60);
		int min = (int) (sumMin % 60);
		
		messageView.setText(hour >= 15 ? R.string.quiz_long_time_title : R.string.quiz_time_title);
		
		
		StringBuffer sb = new StringBuffer();
		if (hour < 10) sb.append("0");
		sb.append(hour).append("小时");
		
		 
		if (min < 10) sb.append("0");
		sb.append(min).append("分");
		
		return sb.toString();
	}
	
	/**
	 * 开始计时
	 */
	private void startTime(long leftTime) {
		// Cancels any earlier timer so two timers never write to the same view.
		if (timeCount != null) {
			timeCount.cancel();
		}
		// Built even for zero or negative time, because the constructor renders the initial text.
		timeCount = new TimeCount(leftTime, 1000); // 每秒更新一次		
		
		// Starts only with time left and while attached to an activity.
		if (leftTime > 0 && getActivity() != null) {
			 timeCount.start();
		}
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
			// Shows the starting value at once, before the first tick.
			leftTimeView.setText(getLeftTimeString(millisInFuture));
		}
		
		@Override
		public void onFinish() {
			// Forces the display to zero hours and zero minutes when the countdown ends.
			leftTimeView.setText(getLeftTimeString(0));
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Ticks every second, but the text only changes when a minute boundary is crossed.
			leftTimeView.setText(getLeftTimeString(millisUntilFinished));
		}
	}
	
	


}
