/*
 * Final form of a portfolio bet, built from the "name", "rate", "type" and "id" that the previous
 * step put in the Bundle. It shows a summary sentence, a default end time that can be changed
 * through a date-time dialog, and two numeric agree/disagree rates. On `next` it packs everything
 * into a `GuessCommitData` and opens `GuessPreviewFragment`.
 */
package com.xs.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class BetCreatePortfilioStep2Fragment extends BaseFragment implements OnClickListener{

    private View fragView;
   
    private BetNumericView rateAgree;
   
    private BetNumericView rateDisagree;
   
    private TextView dateTime;
   
    private String name;
    
    private String rate;
    
    private String code;
    
    /**
     * The initializer is overwritten in `onCreateView` by `getInt("type")`, which returns 0 if the
     * key is absent.
     */
    private int type = 1;
    
    private long portfilioId;
    
    private TextView titleView;

    public static void start(Context cxt, Bundle bn) {
        ActivityForFragment.startFragment(cxt, BetCreatePortfilioStep2Fragment.class.getName(), bn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        name = getArguments().getString("name");
        rate = getArguments().getString("rate");
        type = getArguments().getInt("type");
        portfilioId = getArguments().getLong("id");
        fragView = inflater.inflate(R.layout.fragment_bet_user, container, false);
        fragView.findViewById(R.id.user_back).setOnClickListener(this);
        fragView.findViewById(R.id.next).setOnClickListener(this);

        rateAgree = (BetNumericView) fragView.findViewById(R.id.rate_agree);
        rateDisagree = (BetNumericView) fragView.findViewById(R.id.rate_disagree);

        titleView = (TextView) fragView.findViewById(R.id.user_title);
        // Joins the nickname, portfolio name, direction word (the rise wording for type 1,
        // otherwise the fall wording) and the rate followed by a percent sign into the title shown
        // to the user.
        StringBuffer sb = new StringBuffer();
        sb.append("用户").append(CommonUtils.getUserNickName(getActivity())).append("觉得")
          .append(name).append("组合").append(type == 1 ? "看涨" : "看跌").append(rate).append("%, 你觉得呢?");
        titleView.setText(sb.toString());
        
        dateTime = (TextView) fragView.findViewById(R.id.dateTime);
        // The default end time comes from `DateUtil.DateBefAft` with offset 3, formatted as
        // "yyyy-MM-dd HH:mm", the same text that is later sent as the end date.
        dateTime.setText(DateUtil.DateBefAft(3, "yyyy-MM-dd HH:mm"));
        dateTime.setOnClickListener(this);
        return fragView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:{
                GuessCommitData data = new GuessCommitData();
                // The description is the displayed title text. The fixed type "1" goes in
                // `setType`, while the rise/fall direction is sent as `change` and the rate as
                // `amount`.
                data.setDescription(titleView.getText().toString());
                data.setType("1");
                data.setEndDate(dateTime.getText().toString());
                data.setId(String.valueOf(portfilioId));
                data.setAmount(rate);
                data.setChange(String.valueOf(type));
                data.setAgreeRate(rateAgree.getValue());
                data.setDisagreeRate(rateDisagree.getValue());
                GuessPreviewFragment.start(getActivity(), data);
                break;
            }
            case R.id.user_back : {
                getActivity().finish();
                break;
            }
            case R.id.dateTime:{
                // The dialog is seeded with the view's current text and receives the view itself;
                // `next` sends whatever text `dateTime` then holds.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        getActivity(), dateTime.getText().toString());
                dateTimePicKDialog.dateTimePicKDialog(dateTime);
                break;
            }
        }
    }
}
