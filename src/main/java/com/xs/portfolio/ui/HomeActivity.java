/*
 * Shows the home feed as a pull-to-refresh list, filtered by a type picked in the title spinner
 * and paged through HomeFeedService. onCreate restores the saved filter into rType before the
 * first load, and every load goes through setHomeData(boolean). Pulling down clears the list and
 * asks again from userId with no time cursor. Pulling up asks for the next page using
 * retieveUserId and rTime, which fun stores from the previous reply. fun appends each accepted
 * page to lvNewsData, the list the adapter shows.
 */
package com.xs.portfolio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppConfig;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.ListHomeAdapter;
import com.xs.portfolio.bean.HomeFeed;
import com.xs.portfolio.bean.HomeFeedResultDTO;
import com.xs.portfolio.enums.FeedType;
import com.xs.portfolio.services.HomeFeedService;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends DrawerActivity {
	
	private AppContext appContext;

	private PullToRefreshListView lvNews;
	private ListHomeAdapter lvNewsAdapter;
	/**
	 * Id of the signed-in user, read in onCreate; a pull-down load starts from it.
	 */
	private long userId;
	/**
	 * Id returned with the last page; pull-up loads send it back as the paging key.
	 */
	private long retieveUserId;
	/**
	 * Time cursor for the next page. It stays null until a reply carries a next end time.
	 */
	private Long rTime;
	private String rType;
	/**
	 * Page size sent with every feed request.
	 */
	private int rSize = 5;

	private List<HomeFeed> lvNewsData = new ArrayList<HomeFeed>();

	private Spinner mStyleSipnner;
	private int mPosition;
	private ArrayAdapter<String> styleAdapter;

	/**
	 * Only a non-null reply is applied. rTime keeps its old value when the reply has no next end
	 * time. isShowDialog is the inherited flag that the pull listeners clear, and it is set back
	 * to true here.
	 */
	Function<HomeFeedResultDTO> fun = new Function<HomeFeedResultDTO>() {
		@Override
		public void apply(HomeFeedResultDTO t) {
			if (t != null) {
				retieveUserId = t.getRetieveUserId();
				if (t.getNextEndTime() != null) {
					rTime = t.getNextEndTime();
				}
				lvNewsData.addAll(t.getHomeFeedList());
				lvNewsAdapter.notifyDataSetChanged();
				lvNews.onRefreshComplete();
				isShowDialog = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_with_drawer);
		appContext = (AppContext) getApplication();
		// initSpinner has to run before setHomeData, because it sets rType from the saved filter.
		initSpinner();
		initDrawer();
		initMain();
		ScrollLayout mLayout = (ScrollLayout) findViewById(R.id.main_scrolllayout);
		mLayout.setIsScroll(false);
		userId = CommonUtils.getUserId(this);
		setHomeData(true);
	}
	
	private void initSpinner(){
		mStyleSipnner = (Spinner) findViewById(R.id.head_title_spinner);
		List<String> style = new ArrayList<String>();
		Collections.addAll(style, getResources().getStringArray(R.array.social_type));
		styleAdapter = new ArrayAdapter<String>(this, R.layout.home_title_spinner_item, style);
		styleAdapter.setDropDownViewResource(R.layout.home_title_spinner_drop_down);
		mStyleSipnner.setAdapter(styleAdapter);
		mStyleSipnner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The restored position is written to mPosition before setSelection, so the
				// selection event that setSelection fires on start returns here and does not
				// trigger a second load.
				if (position == mPosition) {
					return;
				}
				mPosition = position;
				setType(mPosition);
				lvNewsData.clear();
				setHomeData(true);
				SharedPreferences pref =  AppConfig.getSharedPreferences(HomeActivity.this);
				SharedPreferences.Editor e = pref.edit();
				// The chosen position is saved so the next launch opens with the same filter.
				e.putInt("homePageFilter", position);
				e.apply();
		
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ImageView btnSp = (ImageView) findViewById(R.id.home_spinner_button);
		btnSp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mStyleSipnner.performClick();
			}
		});
		// restore from preference last filter
		SharedPreferences pref =  AppConfig.getSharedPreferences(HomeActivity.this);
		mPosition = pref.getInt("homePageFilter", 0);
		mStyleSipnner.setSelection(mPosition);
		setType(mPosition);
	}
	
	private void initMain(){
		lvNews = (PullToRefreshListView) findViewById(R.id.listview_info);
		TextView emptyView = (TextView) findViewById(R.id.home_empty);
		lvNewsAdapter = new ListHomeAdapter(this, lvNewsData);
		lvNews.setAdapter(lvNewsAdapter);
		lvNews.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
			}
		});
		lvNews.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Both pull gestures clear the flag before loading, and fun sets it back when the
				// reply arrives.
				isShowDialog = false;
				setHomeData(true);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isShowDialog = false;
				setHomeData(false);
			}
		});
		lvNews.setEmptyView(emptyView);
	}
	public void onGoToComment(View view) {
		Long userid = CommonUtils.getUserId(this);
		// A user id of 0 means nobody is signed in, so the login screen opens in place of this
		// one.
		if (userid == 0) {
			UIHelper.showActivityWithFinish(this, LoginActivity.class);
		} else {
			Intent intent = new Intent(this, AddCommentsActivity.class);
			startActivity(intent);
		}
	}

	public void onTopComment(View view) {
		lvNewsAdapter.notifyDataSetChanged();
		lvNews.getRefreshableView().setSelection(0);
	}

	/**
	 * Maps spinner positions to the feed type sent with requests. Position 0 and any position
	 * above 3 give null, so no type filter is sent. For example, position 2 gives "TRADE".
	 */
	public void setType(int position){
		switch (position) {
		case 0:
			rType = null;
			break;
		case 1:
			rType = FeedType.SOCIAL.name();;
			break;
		case 2:
			rType = FeedType.TRADE.name();
			break;
		case 3:
			rType = FeedType.INFO.name();
			break;
		default:
			rType = null;
			break;
		}
	}
	
	public void newsSerachOnClick(View v) {
		
	}
	
	/**
	 * Fills the list with 30 local items, with feed types cycling by i % 4. For example, i = 5
	 * gives 5 % 4 = 1, so the item gets type 2 and the second title.
	 */
	private void setHomeData(){
		lvNewsData.clear();
		for(int i=0;i<30;i++){
			HomeFeed f = new HomeFeed();
			if(i%4==0){
				f.setFeedType(1);
			} else if (i%4 == 1){
				f.setFeedType(2);
				f.setcTitle("新闻类型");
			} else if (i%4 == 2){
				f.setFeedType(4);
				f.setcTitle("测试组合");
			} else if (i%4 == 3){
				f.setFeedType(0);
				f.setcTitle("测试用户");
			}
			lvNewsData.add(f);
		}
	}
	
	/**
	 * In fake mode the local list replaces the request and the refresh indicator is closed at
	 * once. Otherwise a pull-down clears the list and notifies the adapter before asking, so old
	 * rows are not mixed with the new first page.
	 */
	private void setHomeData(boolean isPullDown){
		if(CommonUtils.ISFAKE){
			setHomeData();
			lvNewsAdapter.notifyDataSetChanged();
			lvNews.onRefreshComplete(); 
		} else {
			Long time = null;
			long id;
			if(isPullDown){
				id = userId;
				lvNewsData.clear();
				lvNewsAdapter.notifyDataSetChanged();
			} else {
				id = retieveUserId;
				time = rTime;
			}
			// A reply for a filter that is no longer selected is dropped.
			final String type = rType;
			HomeFeedService.instance().getFeeds(this, id, time, rSize, rType, new Function<HomeFeedResultDTO>() {
				@Override
				public void apply(HomeFeedResultDTO t) {
					// The comparison handles null because position 0 leaves rType null. For
					// example, a request sent as "SOCIAL" whose reply arrives after the user picks
					// position 0 fails the test and is ignored.
					if (type == null ? rType == null : type.equals(rType)) {
						fun.apply(t);
					}
				}
			});
		}
	}
	
	public void onClickBack(View view){
		openOrCloseDrawer();
	}

	class ErrorResponse implements Response.ErrorListener {
		public void onErrorResponse(VolleyError error) {
		}
	}
	
	class SuccessResponse implements Response.Listener<JSONObject> {

		public void onResponse(JSONObject response) {
			new Message();
			response.toString();
		}
	}
}
