/*
 * Shows a pull-to-refresh list of MasterData loaded page by page through PortfolioService.search,
 * sorted by lastNetworth descending, with the current user id set on the criteria. The adapter is
 * built on lvMasterData, so loaders change that list in place and then notify the adapter.
 * refresh() returns to page 1 and empties the list. Each pull advances the paginator and appends
 * the next page until getTotalPages is reached. A static flag set by updateData() makes the next
 * onResume reload.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.MasterListAdapter;
import com.xs.portfolio.bean.MasterData;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.widget.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class MasterListFragment extends BaseFragment {
	private View fragView;
	private MasterListAdapter lvMasterAapter;
	private PullToRefreshListView lvMaster;
	private AppContext appContext;
	private BaseActivity ctx;
	private List<MasterData> lvMasterData = new ArrayList<MasterData>();
	private PortfolioService.PortfolioCriteria criteria = new PortfolioService.PortfolioCriteria();
	private Paginator paginator = new Paginator();
	/**
	 * Being static, it is shared by every instance and survives the fragment being recreated;
	 * onResume clears it after one reload.
	 */
	private static boolean needUpdate = false;
	private SlidingMenu.FragmentHolder mHolder;

	public static void updateData() {
		needUpdate = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_master_list, container,
				false);
		appContext = (AppContext) getActivity().getApplication();
		ctx = (BaseActivity) getActivity();
		// Sort order and user id are set before initMasterList, so every later search request
		// carries them.
		paginator.setSort("lastNetworth");
		paginator.setDir("desc");
		criteria.userId = CommonUtils.getUserId(ctx);
		initMasterList();

		return fragView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mHolder = (SlidingMenu.FragmentHolder) activity;
		} catch (ClassCastException e) {
			Log.v(TAG, activity.toString() + " should implement FragmentHolder");
		}
	}

	protected void toggleMenu(View view) {
		if (mHolder != null)
			mHolder.toggleMenu(view);
	}
	
	private void initMasterList() {
		ImageButton btnToggoleMenu = (ImageButton) fragView
				.findViewById(R.id.btn_toggle_menu);
		btnToggoleMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu(v);
			}
		});
		
		lvMaster = (PullToRefreshListView) fragView
				.findViewById(R.id.listview_master);
		TextView emptyView = (TextView) fragView
				.findViewById(R.id.master_empty);
		lvMasterAapter = new MasterListAdapter(ctx, lvMasterData);
		lvMaster.setAdapter(lvMasterAapter);

		// A pull loads the next page instead of reloading. For example, at page 2 of 5 it moves to
		// page 3 and appends. On the last page nothing is fetched, and the pull indicator is
		// stopped after one second.
		lvMaster.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				int pageIndex = paginator.getPageIndex();
				if (pageIndex < paginator.getTotalPages()) {
					paginator.setPageIndex(++pageIndex);
					setMasterData();
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lvMaster.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
		// The empty view is shown by the list whenever lvMasterData has no rows.
		lvMaster.setEmptyView(emptyView);
	}

	public void onSearchMaster(View view) {
		
	}

	public void onGoDetails(View view) {
		// The clicked view's tag must hold the Integer row index into lvMasterData. A missing tag
		// fails on unboxing, and an out-of-range index throws.
		int postion = (Integer) view.getTag();
		MasterData data = lvMasterData.get(postion);
		Intent intent = new Intent(ctx, PortFolioDetailsActivity.class);
		// Passing MasterData as an extra requires it to be Serializable or Parcelable.
		intent.putExtra("portfolio", data);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads only when the list is empty, so a stop and start keeps the rows already shown.
		if (lvMasterData.size() == 0)
			refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needUpdate) {
			refresh();
			needUpdate = false;
		}
	}

	@Override
	public void refresh() {
		// Clearing and notifying before the request empties the visible list at once. The null
		// check covers a refresh that arrives before onCreateView has built the adapter.
		paginator.setPageIndex(1);
		lvMasterData.clear();
		if (lvMasterAapter != null)
			lvMasterAapter.notifyDataSetChanged();
		setMasterData();
	}

	void setMasterData() {
		// With CommonUtils.ISFAKE set, twenty generated rows replace the list and no request is
		// made.
		if (CommonUtils.ISFAKE) {
			lvMasterData.clear();
			for (int i = 0; i < 20; i++) {
				MasterData ml = new MasterData();
				ml.setName("高手列表" + i);
				ml.setCreateTime("2014-01-" + i);
				ml.setOwner("小菜" + i);
				ml.setIdx(i + 1);
				lvMasterData.add(ml);
			}
			lvMasterAapter.notifyDataSetChanged();
		} else {
			PortfolioService.instance().search(ctx, criteria, paginator, new PortfolioService.ListCallback<MasterData>(ctx, paginator) {

				@Override
				public void refresh(ArrayList<MasterData> rs) {
					// Results are appended, so a first-page load relies on refresh() having
					// cleared the list beforehand.
					lvMasterData.addAll(rs);
					lvMasterAapter.notifyDataSetChanged();
					lvMaster.onRefreshComplete();
				}
			});
		}
	}
}
