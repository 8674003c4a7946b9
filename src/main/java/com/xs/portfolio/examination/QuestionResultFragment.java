/*
 * Shows the outcome of a test, or a checkpoint partway through one, and lets the user claim an
 * award for the session. The three static start methods reuse the parent's instance of this
 * fragment. Each one attaches the server's JSON result text and the session id. startM2 adds a
 * "from" marker and startMiddle adds a "middle" flag. startMiddle pushes onto the back stack so
 * "continue" can pop back to the running test. onStart rereads the arguments each time it runs: it
 * parses the JSON for the message and award state, chooses the chest or award layout, and stores
 * the session id that getAward sends later.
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

import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.R;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.services.TestService;
import com.xs.portfolio.web.Function;

@SuppressLint("ValidFragment")
public class QuestionResultFragment extends BaseQuestionFragment implements
		View.OnClickListener {
	TextView testResultView;
	Button getAwardButton;
	Button goToOtherTest;
	Button openBox;
	
	Button goOnTest;

	
	LinearLayout chestContainerView;
	LinearLayout  awardContainerView;
	
	
	
	/**
	 * For a completed test: the arguments replace any left on the reused instance, so no "middle"
	 * or "from" value carries over.
	 */
	public static void start(IParentCallBack parent, String message, int sessionId) {
		BaseQuestionFragment frag = parent.getFragmentByClass(QuestionResultFragment.class.getName());
		Bundle args = new Bundle();
		args.putString("result", message);
		args.putInt("sessionId", sessionId);
		frag.setArguments(args);
		
		parent.changeFragment(frag);
	}
	

	
	/**
	 * Same as start, but marks the source as the M2 details screen so the other-test button gets
	 * different text.
	 */
	public static void startM2(IParentCallBack parent, String message, int sessionId) {
		BaseQuestionFragment frag = parent.getFragmentByClass(QuestionResultFragment.class.getName());
		Bundle args = new Bundle();
		args.putString("result", message);
		args.putInt("sessionId", sessionId);
		args.putString("from", QuestionDetailsM2Fragment.class.getName());
		frag.setArguments(args);
		
		parent.changeFragment(frag);
	}
	
	
	/**
	 * Pushes onto the back stack, unlike the other two, because the go_on_test button pops back to
	 * the test in progress.
	 */
	public static void startMiddle(IParentCallBack parent, String message, int sessionId) {
		BaseQuestionFragment frag = parent.getFragmentByClass(QuestionResultFragment.class.getName());
		Bundle args = new Bundle();
		args.putString("result", message);
		args.putInt("sessionId", sessionId);
		args.putBoolean("middle", true);
		frag.setArguments(args);
		
		parent.changeFragmentWithAddStack(frag);
	}
	IParentCallBack mParent;
	public QuestionResultFragment(IParentCallBack parent) {
		mParent = parent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_exam_result, container, false);
		mParent.setRightButtonVisible(View.VISIBLE);

		awardContainerView = (LinearLayout)v.findViewById(R.id.getaward_container);
		chestContainerView = (LinearLayout)v.findViewById(R.id.chest_container);
		
		testResultView = (TextView) v.findViewById(R.id.test_result);
		getAwardButton = (Button) v.findViewById(R.id.getaward);

		goToOtherTest = (Button) v.findViewById(R.id.other_test);
		
		openBox = (Button) v.findViewById(R.id.open_chest);
		goOnTest = (Button) v.findViewById(R.id.go_on_test);
		
		getAwardButton.setOnClickListener(this);
		goToOtherTest.setOnClickListener(this);
		openBox.setOnClickListener(this);
		goOnTest.setOnClickListener(this);

		return v;
	}

	
	
	/**
	 * Sends the session id stored by onStart. On reply it shows the server's message and disables
	 * and hides the button so the award cannot be requested again from it.
	 */
	private void getAward() {
		TestService.instance().getAward(getActivity(), sessionId, new Function<String>() {
			@Override
			public void apply(String message) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				getAwardButton.setEnabled(false);
				getAwardButton.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Stays 0 until onStart has read the arguments.
	 */
	private int sessionId;
	@Override
	public void onStart() {
		super.onStart();

		// Needs arguments set by one of the start methods; a null Bundle would throw here.
		sessionId = getArguments().getInt("sessionId");
		String result = getArguments().getString("result");
		
		if (result != null) {
			JSONObject jObject = JSONObject.parseObject(result);
			String message = jObject.getString("message");
			
			
			// fastjson's getBooleanValue gives false for a missing key. So the button is visible
			// only when haveAward is true and receive is false or absent; every other combination
			// hides it.
			boolean haveAward = jObject.getBooleanValue("haveAward");
			if (!haveAward) {
				getAwardButton.setVisibility(View.INVISIBLE);
			} else {
				boolean receive = jObject.getBooleanValue("receive");
				if (receive) {
					getAwardButton.setVisibility(View.INVISIBLE);
				} else {
					getAwardButton.setVisibility(View.VISIBLE);
				}
			}
			
			
			testResultView.setText(message);
		}
		
		
		// A checkpoint shows the chest and removes the award area, and skips the "from" check.
		// Other results rely on the layout's default visibilities, since onCreateView inflates
		// fresh views each time.
		boolean isMiddle = getArguments().getBoolean("middle", false);
		if (isMiddle) {
			chestContainerView.setVisibility(View.VISIBLE);
			awardContainerView.setVisibility(View.GONE);
			
		}else {
			String from = getArguments().getString("from");
			// Only the start variant for the M2 screen sets "from", so results from the other
			// paths keep the layout's button text.
			if (QuestionDetailsM2Fragment.class.getName().equals(from)) {
				goToOtherTest.setText("我还想做其他测试");
			}
		}
		
	}

	@Override
	public void onPressBack() {
		// Goes back to the paper list by class name.
		mParent.changeFragment(QuestionListFragment.class.getName());
	}

	@Override
	public void onPressShare() {
		ShareService.instance().shareExamAward(getActivity());
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.other_test) { // 进入{投资三千问}列表界面
			onPressBack();
		} else if (view.getId() == R.id.getaward) { // 领取奖励
			// Both this button and the chest button claim the award for the same session.
			getAward();
		} else if (view.getId() == R.id.open_chest) { // 开宝箱
			getAward();
		} else if (view.getId() == R.id.go_on_test) { //继续测评
			// Returns to whatever is below on the back stack, which only startMiddle puts there.
			mParent.popupStatck(null);
		}
	}

}
