/*
 * First step of creating a stock bet: the screen shows the stock's name and code and asks the user
 * to pick rise or fall, each with its own numeric rate view. On next, it requires one choice, then
 * adds the direction and that side's rate to the arguments it received. It opens the second step
 * with them and finishes its host activity.
 */
package com.xs.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.ui.ActivityForFragment;
import com.xs.portfolio.widget.BetNumericView;

public class BetCreateStockFragment extends BaseFragment implements View.OnClickListener{
	private View fragView;
	private BetNumericView riseView,downView;
	private RadioButton riseRadio,downRadio;
	private TextView titleView;
	private String code;
	private long id;
	/**
	 * Builds the arguments this screen reads and later forwards, so the keys name, code and id
	 * must match what the second step reads.
	 */
	public static void start(Context ctx,String stockName,String code,long id){
		Bundle extra = new Bundle();
		extra.putString("name", stockName);
		extra.putString("code", code);
		extra.putLong("id", id);
		ActivityForFragment.startFragment(ctx,BetCreateStockFragment.class.getName(),extra);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragView = inflater.inflate(R.layout.fragment_bet_stock, container,false);
		fragView.findViewById(R.id.user_back).setOnClickListener(this);
		fragView.findViewById(R.id.next).setOnClickListener(this);
		String name = getArguments().getString("name");
		code = getArguments().getString("code");
		titleView = (TextView)fragView.findViewById(R.id.user_title);
		titleView.setText("你觉得"+name+"("+code+")?");
		riseView = (BetNumericView) fragView.findViewById(R.id.rise);
		downView = (BetNumericView) fragView.findViewById(R.id.down);
		riseRadio = (RadioButton) fragView.findViewById(R.id.rise_radio);
		downRadio = (RadioButton) fragView.findViewById(R.id.down_radio);
		riseRadio.setOnClickListener(this);
		downRadio.setOnClickListener(this);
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
			// The radios uncheck each other only on click, so both start unchecked and advancing
			// is blocked until one is chosen.
			if(!riseRadio.isChecked() && !downRadio.isChecked()){
				Toast.makeText(getActivity(), "请选择看涨或者看跌", Toast.LENGTH_SHORT).show();
			}
			else{
			// The received arguments bundle is extended in place, so name, code and id travel on
			// with the new keys; choosing fall with 3 in the down view yields type 2 and rate "3".
			Bundle extra = getArguments();
			extra.putInt("type",riseRadio.isChecked()?1:2);
			extra.putString("rate", riseRadio.isChecked()?riseView.getValue():downView.getValue());
			BetCreateStockStep2Fragment.start(getActivity(), extra);
			// Finishing here keeps this screen out of the back stack once step two is open.
			getActivity().finish();
			
			}
			break;
		case R.id.rise_radio:
			// Each radio clears the other, so at most one of the pair is ever checked.
			downRadio.setChecked(false);
			break;
		case R.id.down_radio:
			riseRadio.setChecked(false);
			break;
		
		}
	}
}
