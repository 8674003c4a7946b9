/*
 * Shows a pull-to-refresh feed list with a spinner that picks one of four filters. Each filter has
 * its own cached list, so switching back to a filter reuses the items already loaded for it.
 * Choosing a filter calls setType, which points currentList and the adapter at that filter's list
 * and loads a first page if the list is empty. Pulling down clears the current list and reloads
 * it, and pulling up asks HomeFeedService for the page after the last item's time. The static
 * image maps collect new URLs by id, and onResume copies them into every cached feed.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppConfig;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.ListHomeAdapter;
import com.xs.portfolio.bean.HomeFeed;
import com.xs.portfolio.bean.HomeFeedResultDTO;
import com.xs.portfolio.enums.FeedType;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.HomeFeedService;
import com.xs.portfolio.ui.AddCommentsActivity;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.widget.ScrollLayout;
import com.xs.portfolio.widget.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
	/**
	 * Log tag taken from the runtime class name, so a subclass logs under its own name.
	 */
	private final String TAG = this.getClass().getSimpleName();

	private static final int REQUEST_CODE_ADDCOMMENT = 1000;

	private View fragView;

	private PullToRefreshListView lvNews;
	private ListHomeAdapter lvNewsAdapter;

	private SlidingMenu.FragmentHolder mHolder;
	private Spinner mStyleSipnner;
	private int mPosition;
	private ArrayAdapter<String> styleAdapter;

	private AppContext appContext;
	private BaseActivity ctx;

	/**
	 * Read once in onCreateView and used as the requesting id until a reply supplies
	 * retieveUserId.
	 */
	private long userId;

	/**
	 * Always refers to one of the four lists below, never to a copy, so clearing or appending
	 * through it changes that filter's cached data.
	 */
	private List<HomeFeed> currentList;
	private List<HomeFeed> lvNewsData0 = new ArrayList<HomeFeed>();
	private List<HomeFeed> lvNewsData1 = new ArrayList<HomeFeed>();
	private List<HomeFeed> lvNewsData2 = new ArrayList<HomeFeed>();
	private List<HomeFeed> lvNewsData3 = new ArrayList<HomeFeed>();

	/**
	 * Null means no type filter (spinner position 0 or any unknown position); otherwise it is a
	 * FeedType name.
	 */
	private String rType;
	private int rSize = 10;
	/**
	 * Static and public so code elsewhere can store new avatar URLs keyed by feed fId, with the
	 * portfolio map keyed by refId; updateImgUrl consumes both.
	 */
	public static Map<Long, String> sHeaderImgMap = new HashMap<Long, String>();
	public static Map<Long, String> sPortfolioImgMap = new HashMap<Long, String>();

	/**
	 * -1 means no reply has arrived yet; after the first non-null reply, its id replaces userId in
	 * every later request.
	 */
	private long retieveUserId = -1;

	/**
	 * Patches all four cached lists, not just the visible one, so a filter shown later also has
	 * the new URLs; it does nothing, not even a redraw, when both maps are empty.
	 */
	private void updateImgUrl() {
		if (sHeaderImgMap.size() > 0 || sPortfolioImgMap.size() > 0) {
			if (lvNewsData0.size() > 0) {
				for (HomeFeed homeFeed : lvNewsData0) {
					if (homeFeed.getfId() != null) {
						if (sHeaderImgMap.containsKey(homeFeed.getfId())) {
							homeFeed.setfUrl(sHeaderImgMap
									.get(homeFeed.getfId()));
						}
					}
					if (homeFeed.getRefId() != null) {
						if (sPortfolioImgMap.containsKey(homeFeed.getRefId())) {
							homeFeed.setRefUrl(sPortfolioImgMap.get(homeFeed
									.getRefId()));
						}
					}
				}
			}
			if (lvNewsData1.size() > 0) {
				for (HomeFeed homeFeed : lvNewsData1) {
					if (homeFeed.getfId() != null) {
						if (sHeaderImgMap.containsKey(homeFeed.getfId())) {
							homeFeed.setfUrl(sHeaderImgMap
									.get(homeFeed.getfId()));
						}
					}
					if (homeFeed.getRefId() != null) {
						if (sPortfolioImgMap.containsKey(homeFeed.getRefId())) {
							homeFeed.setRefUrl(sPortfolioImgMap.get(homeFeed
									.getRefId()));
						}
					}
				}
			}
			if (lvNewsData2.size() > 0) {
				for (HomeFeed homeFeed : lvNewsData2) {
					if (homeFeed.getfId() != null) {
						if (sHeaderImgMap.containsKey(homeFeed.getfId())) {
							homeFeed.setfUrl(sHeaderImgMap
									.get(homeFeed.getfId()));
						}
					}
					if (homeFeed.getRefId() != null) {
						if (sPortfolioImgMap.containsKey(homeFeed.getRefId())) {
							homeFeed.setRefUrl(sPortfolioImgMap.get(homeFeed
									.getRefId()));
						}
					}
				}
			}
			if (lvNewsData3.size() > 0) {
				for (HomeFeed homeFeed : lvNewsData3) {
					if (homeFeed.getfId() != null) {
						if (sHeaderImgMap.containsKey(homeFeed.getfId())) {
							homeFeed.setfUrl(sHeaderImgMap
									.get(homeFeed.getfId()));
						}
					}
					if (homeFeed.getRefId() != null) {
						if (sPortfolioImgMap.containsKey(homeFeed.getRefId())) {
							homeFeed.setRefUrl(sPortfolioImgMap.get(homeFeed
									.getRefId()));
						}
					}
				}
			}
			// Cleared only after all four lists are patched, so each stored URL is applied once;
			// entries whose id matches no cached feed are dropped as well.
			sHeaderImgMap.clear();
			sPortfolioImgMap.clear();
			lvNewsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Paging cursor for pull-up: the time of the last item in the current list, or null when the
	 * list is empty, which is passed on as no cursor.
	 */
	private Long getLastTime() {
		if (currentList.size() == 0) {
			return null;
		}
		return currentList.get(currentList.size() - 1).getTime();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_home_page, container,
				false);

		// Both casts require the host to be a BaseActivity whose application is an AppContext; any
		// other host throws ClassCastException here.
		appContext = (AppContext) getActivity().getApplication();
		ctx = (BaseActivity) getActivity();

		userId = CommonUtils.getUserId(ctx);

		// initMain must come first: the spinner listener set up in initSpinner calls setType,
		// which uses the adapter and list view that initMain creates.
		initMain();
		initSpinner();

		ScrollLayout scrollLayout = (ScrollLayout) fragView
				.findViewById(R.id.main_scrolllayout);
		// 禁止屏幕滑动
		scrollLayout.setIsScroll(false);

		// Image updates stored before this view existed are discarded, so onResume applies only
		// those made after creation.
		sHeaderImgMap.clear();
		sPortfolioImgMap.clear();

		return fragView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 更新图片url
		updateImgUrl();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host is not a FragmentHolder, the failure is only logged and mHolder stays
			// null, which turns toggleMenu into a no-op.
			mHolder = (SlidingMenu.FragmentHolder) activity;
		} catch (ClassCastException e) {
			Log.v(TAG, activity.toString() + " should implement FragmentHolder");
		}
	}

	protected void toggleMenu(View view) {
		if (mHolder != null) {
			mHolder.toggleMenu(view);
		}
	}

	/**
	 * Spinner positions follow the order of R.array.social_type and must match the cases in
	 * setType: 0 all, 1 SOCIAL, 2 TRADE, 3 INFO.
	 */
	private void initSpinner() {
		mStyleSipnner = (Spinner) fragView.findViewById(R.id.head_title_spinner);
		List<String> style = new ArrayList<String>();
		Collections
				.addAll(style, getResources().getStringArray(R.array.social_type));
		styleAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.home_title_spinner_item, style);
		styleAdapter
				.setDropDownViewResource(R.layout.home_title_spinner_drop_down);
		mStyleSipnner.setAdapter(styleAdapter);

		mStyleSipnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				setType(mPosition);
				SharedPreferences preferences = AppConfig
						.getSharedPreferences(ctx);
				SharedPreferences.Editor e = preferences.edit();
				// Persisted so the same filter is restored the next time initSpinner runs.
				e.putInt("homePageFilter", position);
				e.apply();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ImageView btnSp = (ImageView) fragView
				.findViewById(R.id.home_spinner_button);
		btnSp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStyleSipnner.performClick();
			}
		});

		// Restores the saved filter, defaulting to 0 (all types); the selection listener then
		// applies it through setType.
		mPosition = AppConfig.getSharedPreferences(ctx).getInt(
				"homePageFilter", 0);
		mStyleSipnner.setSelection(mPosition);
	}

	private void initMain() {
		ImageButton btnToggoleMenu = (ImageButton) fragView
				.findViewById(R.id.btn_toggle_menu);
		btnToggoleMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMenu(v);
			}
		});

		// 最新资讯
		lvNews = (PullToRefreshListView) fragView
				.findViewById(R.id.listview_info);
		TextView emptyView = (TextView) fragView.findViewById(R.id.home_empty);
		// Starts on filter 0's list so the adapter has data before the spinner reports a
		// selection.
		currentList = lvNewsData0;
		lvNewsAdapter = new ListHomeAdapter(ctx, currentList);
		lvNews.setAdapter(lvNewsAdapter);

		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// Pull-down passes true to reload from scratch; pull-up passes false to append the next
		// page after the current last item.
		lvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setHomeData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setHomeData(false);
			}
		});

		// Shown instead of the list while the adapter has no items, including while a first page
		// is loading.
		lvNews.setEmptyView(emptyView);
	}

	/**
	 * Reads the user id again instead of using the cached field, so a login after this fragment
	 * was created is recognised; id 0 sends the user to LoginActivity.
	 */
	public void onGoToComment(View view) {
		if (CommonUtils.getUserId(ctx) == 0) {
			UIHelper.showActivityWithFinish(ctx, LoginActivity.class);
		} else {
			Intent intent = new Intent(ctx, AddCommentsActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADDCOMMENT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including a cancel, reloads the current filter from the start.
		if (requestCode == REQUEST_CODE_ADDCOMMENT) {
			setHomeData(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onTopComment(View view) {
		// Redraws with the current data and scrolls the inner ListView back to the first row.
		lvNewsAdapter.notifyDataSetChanged();
		lvNews.getRefreshableView().setSelection(0);
	}

	/**
	 * Example: position 2 sets rType to TRADE and switches to lvNewsData2; if that list is empty,
	 * setHomeData(false) requests with a null time (first page), otherwise the cached items are
	 * redrawn without a request.
	 */
	public void setType(int position) {
		switch (position) {
		case 0:
			rType = null;
			currentList = lvNewsData0;
			break;
		case 1:
			rType = FeedType.SOCIAL.name();
			currentList = lvNewsData1;
			break;
		case 2:
			rType = FeedType.TRADE.name();
			currentList = lvNewsData2;
			break;
		case 3:
			rType = FeedType.INFO.name();
			currentList = lvNewsData3;
			break;
		default:
			rType = null;
			currentList = lvNewsData0;
			break;
		}
		lvNewsAdapter.setDataList(currentList);
		if (currentList.size() == 0) {
			setHomeData(false);
		} else {
			lvNewsAdapter.notifyDataSetChanged();
		}
	}

	public void newsSerachOnClick(View v) {

	}

	/**
	 * Offline filler: 30 items whose feed type cycles 1, 2, 4, 0 by i % 4 (i = 5 gives 5 % 4 = 1,
	 * type 2), always written into lvNewsData0 whatever filter is selected.
	 */
	private void setHomeData() {
		lvNewsData0.clear();
		for (int i = 0; i < 30; i++) {
			HomeFeed f = new HomeFeed();
			if (i % 4 == 0) {
				f.setFeedType(1);
			} else if (i % 4 == 1) {
				f.setFeedType(2);
				f.setcTitle("新闻类型");
			} else if (i % 4 == 2) {
				f.setFeedType(4);
				f.setcTitle("测试组合");
			} else if (i % 4 == 3) {
				f.setFeedType(0);
				f.setcTitle("测试用户");
			}
			lvNewsData0.add(f);
		}
	}

	private void setHomeData(boolean isPullDown) {
		// In fake mode no request is made and no paging cursor is used; both pull directions
		// rebuild the same 30 items.
		if (CommonUtils.ISFAKE) {
			setHomeData();
			lvNewsAdapter.notifyDataSetChanged();
			lvNews.onRefreshComplete();
		} else {
			// Example: before any reply retieveUserId is -1, so userId is sent; after a reply that
			// carries 42, later requests send 42.
			long id = retieveUserId != -1 ? retieveUserId : userId;
			Long time = null;
			if (!isPullDown) {
				time = getLastTime();
			} else {
				// The list is emptied and redrawn at once, so stale items disappear while the
				// reload is in flight.
				currentList.clear();
				lvNewsAdapter.notifyDataSetChanged();
			}
			// Requests rSize (10) items per page. The reply is appended to the list of the filter
			// it was requested for, even if the filter changes meanwhile; a null result still
			// stops the refresh indicator.
			final List<HomeFeed> target = currentList;
			HomeFeedService.instance().getFeeds(ctx, id, time, rSize, rType,
					new Function<HomeFeedResultDTO>() {

						@Override
						public void apply(HomeFeedResultDTO t) {
							if (t != null) {
								// Each non-null reply overwrites the stored id, so the next
								// request uses the id from the latest reply.
								retieveUserId = t.getRetieveUserId();
								target.addAll(t.getHomeFeedList());
							}
							lvNewsAdapter.notifyDataSetChanged();
							lvNews.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * Merges a batch into a list: an empty list takes the batch unchanged; otherwise only items
	 * newer than the current first item go in front. Example: first time 100, batch times 120,
	 * 100, 90 gives 120 followed by the old items.
	 */
	private void buildList(List<HomeFeed> lvNewsData, List<HomeFeed> addedList) {
		if (lvNewsData.size() == 0) {
			lvNewsData.addAll(addedList);
		} else {
			Long time = lvNewsData.get(0).getTime();
			List<HomeFeed> newList = new ArrayList<HomeFeed>();
			for (HomeFeed homeFeed : addedList) {
				if (homeFeed.getTime() > time) {
					newList.add(homeFeed);
				}
			}
			newList.addAll(lvNewsData);
			lvNewsData.clear();
			lvNewsData.addAll(newList);
		}
	}

	/**
	 * Pairs a feed list with a time value; setLvNewsData replaces the list reference instead of
	 * copying its items.
	 */
	class CurrentListInfo {
		private List<HomeFeed> lvNewsData = new ArrayList<HomeFeed>();
		private Long time = null;

		public List<HomeFeed> getLvNewsData() {
			return lvNewsData;
		}

		public void setLvNewsData(List<HomeFeed> lvNewsData) {
			this.lvNewsData = lvNewsData;
		}

		public Long getTime() {
			return time;
		}

		public void setTime(Long time) {
			this.time = time;
		}

	}

	class SuccessResponse implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			Message msg = new Message();
			String res = response.toString();
		}
	}

	class ErrorResponse implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
		}

	}
}
