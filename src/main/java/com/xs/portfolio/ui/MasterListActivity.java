/*
 * Shows a pull-to-refresh list of MasterData ranked by lastNetworth, descending, and loaded page
 * by page through PortfolioService. onCreate sets the paginator's sort and the criteria's user id
 * before the first load. Each pull asks for the next page until the paginator's total is reached,
 * and the callback appends results to the list the adapter shows. With CommonUtils.ISFAKE set,
 * twenty generated entries replace the list instead. Tapping an entry opens
 * PortFolioDetailsActivity with that MasterData.
 */
package com.xs.portfolio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.MasterListAdapter;
import com.xs.portfolio.bean.MasterData;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;

import java.util.ArrayList;
import java.util.List;

public class MasterListActivity extends BaseActivity {

	private PullToRefreshListView lvMaster;
	private MasterListAdapter lvMasterAapter;
	private List<MasterData> lvMasterData = new ArrayList<MasterData>();

	private PortfolioService.PortfolioCriteria criteria = new PortfolioService.PortfolioCriteria();
	private Paginator paginator = new Paginator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_list_page);
		paginator.setSort("lastNetworth");
		paginator.setDir("desc");
		criteria.userId = CommonUtils.getUserId(this);
		initMasterList();
	}

	private void initMasterList() {
		lvMaster = (PullToRefreshListView) findViewById(R.id.listview_master);
		TextView emptyView = (TextView) findViewById(R.id.master_empty);
		lvMasterAapter = new MasterListAdapter(this, lvMasterData);
		lvMaster.setAdapter(lvMasterAapter);
		lvMaster.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				int pageIndex = paginator.getPageIndex();
				// A pull past the last page loads nothing, and onRefreshComplete runs in every
				// case, right away rather than when the request returns.
				if (pageIndex < paginator.getTotalPages()) {
					paginator.setPageIndex(++pageIndex);
					// 不显示 加载对话框
					isShowDialog = false;
					setMasterData();
				}
				lvMaster.onRefreshComplete();
			}
		});
		lvMaster.setEmptyView(emptyView);
		setMasterData();
	}

	public void onClickBack(View view) {
		finish();
	}

	public void onSearchMaster(View view) {

	}

	// 跳转到详细页面
	public void onGoDetails(View view) {
		// The clicked view's tag must hold an Integer position into lvMasterData.
		int postion = (Integer) view.getTag();
		MasterData data = lvMasterData.get(postion);
		Intent intent = new Intent(this, PortFolioDetailsActivity.class);
		intent.putExtra("portfolio", data);
		startActivity(intent);
	}

	void setMasterData() {
		// 生成数据
		if (CommonUtils.ISFAKE) {
			// Fake data replaces the list on every load.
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
			PortfolioService.instance().search(this, criteria, paginator,
					new PortfolioService.ListCallback<MasterData>(this, paginator) {

						@Override
						public void refresh(ArrayList<MasterData> rs) {
							// Results are appended, not replaced, so pages build up in order.
							lvMasterData.addAll(rs);
							lvMasterAapter.notifyDataSetChanged();
						}
					});
		}
	}
}
