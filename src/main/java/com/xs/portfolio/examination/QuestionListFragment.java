/*
 * Shows the test papers returned by TestService and opens one of two detail screens for the paper
 * the user taps. The first start with an empty list requests papers with the arguments 1 and 2000.
 * The result is copied into the same list object the adapter reads, and the adapter is then
 * notified. A tap stores the paper as the parent's current paper before navigating, so the detail
 * screen can read it. Back closes the host activity.
 */
package com.xs.portfolio.examination;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.TestPaper;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.services.TestService;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class QuestionListFragment extends BaseQuestionFragment implements AdapterView.OnItemClickListener {
	/**
	 * Shared by reference with the adapter, so it must be changed in place with clear and addAll;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<TestPaper> list = new ArrayList<TestPaper>();
	private ListView listView;
	private QuestionListAdapter adapter;
	/**
	 * Comes from the constructor and is used for the header, navigation and the current-paper
	 * hand-off.
	 */
	IParentCallBack mParent;
	
	@SuppressLint("ValidFragment")
	public QuestionListFragment(IParentCallBack parent) {
		mParent = parent;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParent.setHeaderTitle("投资三千问");
		mParent.setRightButtonVisible(View.INVISIBLE);
		
		View v = inflater.inflate(R.layout.frag_question_list, container, false);
		
		listView = (ListView) v.findViewById(R.id.question_list);
		// A new adapter wraps the same list on every view creation, so papers already loaded
		// reappear without another request.
		adapter = new QuestionListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		return v;
	}
	

	@Override
	public void onStart() {
		super.onStart();
	
		// Fetches only while the list is empty, so coming back to this screen reuses the cached
		// papers; a fetch that returned no papers is retried on every start.
		if (list.size() == 0) {
			getPaperList();
		}
	}
	
	
	private void getPaperList() {
		TestService.instance().getPaperList(getActivity(), 1, 2000, new Function<List<TestPaper>>() {
			@Override
			public void apply(List<TestPaper> papers) {
				// A null result keeps whatever the list already holds.
				if (papers != null) {
					list.clear();
					list.addAll(papers);			
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list the adapter draws from, so it always matches the
		// tapped row.
		TestPaper item = (TestPaper) list.get(position);
		
		mParent.setCurrentPaper(item);
		// Papers of any type other than "paper" or "test" still become the current paper, but no
		// screen change happens.
		if ("paper".equals(item.getType())) {
			mParent.changeFragment(mParent.getFragmentByClass(QuestionDetailsFragment.class.getName()));		
		}	else if ("test".equals(item.getType())) {
			mParent.changeFragment(mParent.getFragmentByClass(QuestionDetailsM2Fragment.class.getName()));		
		}
		
	}

	@Override
	public void onPressBack() {
		getActivity().finish();
	}

	@Override
	public void onPressShare() {
	}
	
	
	
	/**
	 * 根据获得的分数显示勋章
	 */
	private int getDrawableByScore(int score) {
		// Maps a best score to a medal: 1 gives gold, 2 silver, 3 bronze. Zero and any other
		// value, for example 5, give 0, meaning no drawable.
		int drawableRes = 0;
		
		switch (score) {
		case 0:
			break;
		case 1:
			drawableRes = R.drawable.test_gold;
			break;
		case 2:
			drawableRes = R.drawable.test_silver;
			break;
		case 3:
			drawableRes = R.drawable.test_bronze;
			break;
		default:
			break;
		}
		
		return drawableRes;
	}
	
	
	public class QuestionListAdapter extends BaseAdapter {
		private Context mContext;
		List<TestPaper> questionList;

		
		
		public QuestionListAdapter(Context context, List<TestPaper> dateList) {
			super();
			this.mContext = context;
			this.questionList = dateList;
		}

		@Override
		public int getCount() {
			// A null list shows zero rows instead of failing.
			return questionList == null ? 0 : questionList.size();
		}

		@Override
		public Object getItem(int position) {
			return questionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is offered, and then fills the row below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_question, parent, false);
			}
			TestPaper item = questionList.get(position);
			
			TextView hotflagView = ViewHolder.get(convertView, R.id.hotflag);
			hotflagView.setText("[" + item.getFlag() + "]");
			
			TextView titleView = ViewHolder.get(convertView, R.id.title);
			titleView.setText(item.getName());
			
			ImageView statusView = ViewHolder.get(convertView, R.id.status_ico);
			// A score of 0 also hides the icon; INVISIBLE still keeps its space so the row layout
			// does not shift.
			statusView.setImageResource(getDrawableByScore(item.getBestScores()));
			statusView.setVisibility(item.getBestScores() == 0 ? View.INVISIBLE : View.VISIBLE);			
			return convertView;
		}
	}

}
