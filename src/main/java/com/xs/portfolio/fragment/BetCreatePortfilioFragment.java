/*
 * Second step of a portfolio bet: it shows the portfolio name passed in the arguments and asks for
 * a rising or falling view with a numeric rate. The two radio buttons are kept exclusive by hand
 * in `onClick`. On `next`, the direction and rate are added to the same arguments Bundle, which
 * then goes to `BetCreatePortfilioStep2Fragment`, and this activity is finished.
 */
package com.xs.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.ui.ActivityForFragment;
import com.xs.portfolio.widget.BetNumericView;

public class BetCreatePortfilioFragment extends BaseFragment implements OnClickListener{

    private View fragView;

    private long id;
    
    private String name;
    
    private TextView titleView;
    
    private RadioButton rise_radio;
    
    private RadioButton down_radio;
    
    private BetNumericView rise_value;
    
    private BetNumericView down_value;
    

    /**
     * Packs the portfolio id and name under the keys "id" and "name", which `onCreateView` and the
     * next step read back.
     */
    public static void start(Context cxt,long id, String name) {
        Bundle bn = new Bundle();
        bn.putLong("id", id);
        bn.putString("name", name);
        ActivityForFragment.startFragment(cxt, BetCreatePortfilioFragment.class.getName(), bn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        id = getArguments().getLong("id");
        name = getArguments().getString("name");
        fragView = inflater.inflate(R.layout.fragment_bet_portfolio, container, false);
        fragView.findViewById(R.id.user_back).setOnClickListener(this);
        fragView.findViewById(R.id.next).setOnClickListener(this);
        
        titleView = (TextView) fragView.findViewById(R.id.user_title);
        
        titleView.setText("你觉得"+name+"组合怎么样？");
        
        
        rise_radio = (RadioButton) fragView.findViewById(R.id.rise_radio);
        down_radio = (RadioButton) fragView.findViewById(R.id.down_radio);
        
        rise_value = (BetNumericView) fragView.findViewById(R.id.rise_value);
        down_value = (BetNumericView) fragView.findViewById(R.id.down_value);
        
        // These radios route to this fragment's `onClick`, which clears the opposite radio.
        rise_radio.setOnClickListener(this);
        down_radio.setOnClickListener(this);
        
        return fragView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:{
                if(rise_radio.isChecked() ||down_radio.isChecked()) {
                    // Reuses the arguments Bundle, so "id" and "name" travel on alongside the new
                    // "type" (1 = rise, 2 = fall) and "rate" taken from the checked side's view.
                    Bundle bn = getArguments();
                    bn.putInt("type", rise_radio.isChecked() ? 1 : 2);
                    bn.putString("rate",rise_radio.isChecked() ? rise_value.getValue() :down_value.getValue());
                    
                    BetCreatePortfilioStep2Fragment.start(getActivity(), bn);
                    // Finishing after the launch removes this step's activity, so going back from
                    // the next screen skips it.
                    getActivity().finish();
                }else {
                    Toast.makeText(getActivity(), "请选择看涨或者看跌", Toast.LENGTH_SHORT).show();
                }
               
                break;
            }
            case R.id.user_back : {
                getActivity().finish();
                break;
            }
            // Unchecks the other option on each click, so at most one direction is ever checked.
            case R.id.rise_radio :{
                down_radio.setChecked(false);
                break;
            }
            case R.id.down_radio :{
                rise_radio.setChecked(false);
                break;
            }
        }
    }
    
    
}
