/*
 * Second step of a stock bet: reads name, code, rate, type and id from the bundle built by the
 * first step and shows a sentence with the user's nickname, the stock, the direction and the rate.
 * The user sets agree and disagree rates and an end time, defaulting to `DateUtil.DateBefAft(3,
 * ...)` in "yyyy-MM-dd HH:mm" form. On next, everything goes into a `GuessCommitData` with type
 * "0", which is handed to `GuessPreviewFragment`, while this screen stays open.
 */
package com.xs.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.GuessCommitData;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.ui.ActivityForFragment;
import com.xs.portfolio.util.DateTimePickDialogUtil;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.widget.BetNumericView;

public class BetCreateStockStep2Fragment extends BaseFragment implements View.OnClickListener{
	private View fragView;
	private TextView titleView;
	private BetNumericView rateAgree,rateDisagree;
	private String name,code,rate;
	private TextView dateTime;
	/**
	 * Overwritten from the arguments in onCreateView; 1 renders as rising in the title and any
	 * other value as falling.
	 */
	private int type = 1;
	private long stockId;
	public static void start(Context ctx,Bundle extra){
		ActivityForFragment.startFragment(ctx,BetCreateStockStep2Fragment.class.getName(),extra);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		name = getArguments().getString("name");
		code = getArguments().getString("code");
		rate = getArguments().getString("rate");
		// `getInt` returns 0 when the key is absent, which the title would show as falling.
		type = getArguments().getInt("type");
		stockId = getArguments().getLong("id");
		fragView = inflater.inflate(R.layout.fragment_bet_user, container,false);
		fragView.findViewById(R.id.user_back).setOnClickListener(this);
		fragView.findViewById(R.id.next).setOnClickListener(this);
		rateAgree = (BetNumericView) fragView.findViewById(R.id.rate_agree);
		rateDisagree = (BetNumericView) fragView.findViewById(R.id.rate_disagree);
		titleView = (TextView)fragView.findViewById(R.id.user_title);
		StringBuffer sb = new StringBuffer();
		// With type 1 and rate "3" the sentence reads "…(code)看涨3%, 你觉得呢?", putting the rate
		// straight after the direction word.
		sb.append("用户")
		.append(CommonUtils.getUserNickName(getActivity()))
		.append("觉得")
		.append(name)
		.append("(")
		.append(code)
		.append(")")
		.append(type==1?"看涨":"看跌")
		.append(rate)
		.append("%, 你觉得呢?");
		titleView.setText(sb.toString());
		dateTime = (TextView)fragView.findViewById(R.id.dateTime);
		dateTime.setText(DateUtil.DateBefAft(3, "yyyy-MM-dd HH:mm"));
		dateTime.setOnClickListener(this);
		return fragView;
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch(vId){
		case R.id.user_back:
			getActivity().finish();
			break;
		case R.id.next :
			GuessCommitData guess = new GuessCommitData();
			// The displayed sentence itself becomes the bet description.
			guess.setDescription(titleView.getText().toString());
			guess.setType("0");
			// The end date is whatever text the label holds, either the default or a picked value.
			guess.setEndDate(dateTime.getText().toString());
			guess.setId(String.valueOf(stockId));
			// The first step's rate is sent as amount and the direction type as change, both as
			// strings.
			guess.setAmount(rate);
			guess.setChange(String.valueOf(type));
			guess.setAgreeRate(rateAgree.getValue());
			guess.setDisagreeRate(rateDisagree.getValue());
			GuessPreviewFragment.start(getActivity(), guess);
			break;
		case R.id.dateTime:
			// The picker starts from the label's current text and writes the chosen time back into
			// that same label.
			DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(getActivity(),
					dateTime.getText().toString());
			dateTimePicKDialog.dateTimePicKDialog(dateTime);
			break;
		}
	}
}
