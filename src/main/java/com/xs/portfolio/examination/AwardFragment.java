/*
 * Shows the result message of a finished test together with a chest button that claims the award
 * for the test session. start asks the host for a new instance, which also becomes the host's
 * current fragment. It stores the message and session id as arguments and pushes the fragment onto
 * the back stack. onStart copies those arguments into the view and the sessionId field before the
 * user can click. Opening the chest sends the session id to the award service and shows its reply
 * as a toast, and the other-test button pops back to the previous screen.
 */
package com.xs.portfolio.examination;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xs.portfolio.R;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.services.TestService;
import com.xs.portfolio.web.Function;

@SuppressLint("ValidFragment")
public class AwardFragment extends BaseQuestionFragment implements View.OnClickListener {
    TextView testResultView;
    Button openBoxView;
    Button  getAwardButton;
    boolean isMiddle;
    private int sessionId;
    IParentCallBack mParent;
    /**
     * getFragmentByClass creates a new AwardFragment and records it as the host's current
     * fragment, so the host's back and share presses reach this instance. Because it is pushed
     * with a back-stack entry, popping returns to the screen that called start.
     */
    public static void start(IParentCallBack parent,String message,int sessionId){
        BaseQuestionFragment frag = parent.getFragmentByClass(AwardFragment.class.getName());
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("sessionId", sessionId);
        frag.setArguments(args);
        parent.changeFragmentWithAddStack(frag);
        
    }
    
    public AwardFragment(IParentCallBack parent) {
        mParent = parent;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_exam_result, container, false);
        // Shows the header's right button, which the host routes to onPressShare.
        mParent.setRightButtonVisible(View.VISIBLE);
        LinearLayout chestContainer = (LinearLayout) v.findViewById(R.id.chest_container);
        chestContainer.setVisibility(View.VISIBLE);
        LinearLayout getContainer = (LinearLayout)v.findViewById(R.id.getaward_container);
        getContainer.setVisibility(View.GONE);
        testResultView = (TextView) v
                .findViewById(R.id.test_result);
        openBoxView = (Button)v.findViewById(R.id.open_chest);
        Button goToOtherTest = (Button)v.findViewById(R.id.other_test);
        openBoxView.setOnClickListener(this);
        goToOtherTest.setOnClickListener(this);
		return v;
	}
	/**
	 * Sends the sessionId that onStart read from the arguments, so this must run only after the
	 * fragment has started.
	 */
	private void getAward() {
	    TestService.instance()
	    .getAward(getActivity(),sessionId, new Function<String>() {
            @Override
            public void apply(String t) {
                Toast.makeText(getActivity(), t,Toast.LENGTH_SHORT).show();
                if (getAwardButton != null) {
                    getAwardButton.setEnabled(false);
                }
            }
        } );
    }
    

    @Override
    public void onStart() {
        super.onStart();
        // This relies on start having set both argument keys; onStart runs each time the fragment
        // becomes visible, so the values are read again on every return.
        String message = getArguments().getString("message");
        sessionId = getArguments().getInt("sessionId");
        testResultView.setText(message);
        
    }

    @Override
    public void onPressBack() {
        // A null tag pops only the top back-stack entry, which is the entry start pushed for this
        // screen.
        mParent.popupStatck(null);
    }


    @Override
    public void onPressShare() {
        ShareService.instance().shareExamAward(getActivity());
    }

  
    @Override
    public void onClick(View view) {
        // Both buttons are wired in onCreateView; the other-test button takes the same path as the
        // header back button.
        if (view.getId()==R.id.other_test) {
            onPressBack();
        }else if(view.getId()==R.id.open_chest){
            getAward();
        }
    }
}
