/*
 * Creates a bet about the current user's own figure on the shared bet layout. The `start` method
 * passes an int type and a numeric string value. onCreateView parses the value into amount and
 * fills the title from the bet_user_content string with the nickname, a label chosen by type, and
 * the value. On next, a `GuessCommitData` with type "2", the user's own id, the amount, the type
 * as change, both rates and the end time goes to `GuessPreviewFragment`; tapping the time opens a
 * picker that edits it in place.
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

public class BetCreateUserFragment extends BaseFragment implements View.OnClickListener {
	private View fragView;
	private BetNumericView rateAgree, rateDisagree;
	private TextView titleView;
	private TextView dateTime;
	/**
	 * Defaults kept when no arguments arrive; type 1 selects the total-assets label and any other
	 * value the fan-count label.
	 */
	int type = 1;
	int amount;
	/**
	 * Bundle keys shared by start and onCreateView.
	 */
	private static String KEY_TYPE = "type", KEY_VALUE = "value";

	/**
	 * `value` must be a decimal integer string, since onCreateView parses it with
	 * `Integer.parseInt`; text such as "abc" throws `NumberFormatException` there.
	 */
	public static void start(Context ctx, int type, String value) {
		Bundle extra = new Bundle();
		extra.putInt(KEY_TYPE, type);
		extra.putString(KEY_VALUE, value);
		ActivityForFragment.startFragment(ctx, BetCreateUserFragment.class.getName(), extra);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragView = inflater.inflate(R.layout.fragment_bet_user, container, false);
		fragView.findViewById(R.id.user_back).setOnClickListener(this);
		fragView.findViewById(R.id.next).setOnClickListener(this);
		titleView = (TextView) fragView.findViewById(R.id.user_title);
		rateAgree = (BetNumericView) fragView.findViewById(R.id.rate_agree);
		rateDisagree = (BetNumericView) fragView.findViewById(R.id.rate_disagree);
		dateTime = (TextView) fragView.findViewById(R.id.dateTime);
		// Default end time, in the same format the picker reads back.
		dateTime.setText(DateUtil.DateBefAft(3, "yyyy-MM-dd HH:mm"));
		dateTime.setOnClickListener(this);
		Bundle extra = getArguments();
		// Without arguments the title keeps its layout text and amount stays 0.
		if (extra != null) {
			type = extra.getInt(KEY_TYPE, 1);
			amount = Integer.parseInt((String)extra.get(KEY_VALUE));
			String typeValue = extra.getInt(KEY_TYPE, 1) == 1 ? "总资产"
					: "粉丝数";
			titleView.setText(getString(R.string.bet_user_content, CommonUtils.getUserNickName(getActivity()), typeValue,
					extra.get(KEY_VALUE)));
		}

		return fragView;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.user_back:
			getActivity().finish();
			break;
		case R.id.next:
			GuessCommitData guess = new GuessCommitData();
			guess.setDescription(titleView.getText().toString());
			guess.setType("2");
			guess.setEndDate(dateTime.getText().toString());
			// The subject id is the current user's own id, where the stock flow sends the stock
			// id.
			guess.setId(String.valueOf(CommonUtils.getUserId(getActivity())));
			guess.setAmount(String.valueOf(amount));
			guess.setChange(String.valueOf(type));
			guess.setAgreeRate(rateAgree.getValue());
			guess.setDisagreeRate(rateDisagree.getValue());
			GuessPreviewFragment.start(getActivity(), guess);
			break;
		case R.id.dateTime:
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), dateTime.getText()
					.toString());
			dateTimePicKDialog.dateTimePicKDialog(dateTime);
			break;
		}
	}
}
