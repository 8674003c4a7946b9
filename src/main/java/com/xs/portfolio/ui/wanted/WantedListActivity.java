/*
 * Shows one paged, pull-to-refresh list of ticket requests, chosen by the listType extra.
 * loadListData clears the list and asks for page 0. loadListDataNextPage asks for the following
 * page. loadListDataByPage shows a progress dialog and calls the RequriedService query that fits
 * listType. Every reply goes to onDataArrived, which appends it, closes the dialog and ends the
 * refresh indicator. Tapping a row opens WantedDetailActivity for that request.
 */
package com.xs.portfolio.ui.wanted;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.wanted.WantedListAdapter;
import com.xs.portfolio.bean.RequriedStockQuestionListDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.LocationService;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.RequriedService;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.util.LocationUtil;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WantedListActivity extends BaseActivity {
	private List<RequriedStockQuestionListDTO> liData = new ArrayList<RequriedStockQuestionListDTO>();
	private WantedListAdapter dataAdapter;

    private PullToRefreshListView listWanted;
    private Integer listType;//列表内容的类型
    /**
     * Page numbers start at 0. loadListData sets curPage to 0, and each end-pull adds one, with
     * DEFAULT_PAGE_SIZE items asked for per page.
     */
    private Integer curPage;
    private final int DEFAULT_PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanted_list);
        
        // listType is 0 (the newest list) when the extra is missing.
        listType = this.getIntent().getIntExtra("listType", 0);
        setTitle(getTitleByType(listType));
        initList();
    	loadListData();
    	
    	findViewById(R.id.gotop).setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				((ListView)listWanted.getRefreshableView()).setSelection(0);
			}
		});
    }

	/**
	 * Maps the home menu codes 0 to 4 and the codes 10, 11 and 12 to screen titles; any other code
	 * gets a generic title.
	 */
	private String getTitleByType(Integer type) {
		String title;
		switch (listType) {
		case 0:
			title = "最新求票";
			break;
		case 1:
			title = "感兴趣的求票";
			break;
		case 2:
			title = "高悬赏求票";
			break;
		case 3:
			title = "朋友的求票";
			break;
		case 4:
			title = "附近的求票";
			break;
		case 10:
			title = "我的求票";
			break;
		case 11:
			title = "我关注的求票";
			break;
		case 12:
			title = "我的推票";
			break;
		default:
			title = "求票列表";
			break;
		}
		return title;
	}
	
    private void initList() {
    	listWanted = (PullToRefreshListView)this.findViewById(R.id.list_wanted);
    	// Starts with pull-from-end only. loadListData then switches to BOTH; pulling from the start
    	// reloads from page 0 and pulling from the end loads the next page.
    	listWanted.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    	// Set a listener to be invoked when the list should be refreshed.
    	listWanted.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					loadListData();
				} else {
					loadListDataNextPage();
				}
			}
		});
    	
		dataAdapter = new WantedListAdapter(this, liData);
        listWanted.setAdapter(dataAdapter);
        listWanted.setOnItemClickListener(new OnItemClickListenerImpl());
    }

    private void loadListData() {
    	curPage = 0;
    	// The list is emptied and shown empty before the request, so a pull from the start never
    	// shows old rows mixed with the reloaded page.
    	this.liData.clear();
    	dataAdapter.notifyDataSetChanged();
    	listWanted.setMode(PullToRefreshBase.Mode.BOTH);
    	loadListDataByPage(curPage);
    }
    
    private void loadListDataNextPage() {
    	curPage++;
    	loadListDataByPage(curPage);
    }
    
    private void loadListDataByPage(Integer page) {
    	showProgressDialog();
    	
    	// The callback is created with a null paginator and only passes the reply rows on to
    	// onDataArrived.
    	RequriedService.ListCallback callBack = new RequriedService.ListCallback(this, null) {
			@Override
			public void onDataArrived (ArrayList<RequriedStockQuestionListDTO> rs, Paginator paginator) {
				WantedListActivity.this.onDataArrived(rs);
			}
    	};
    	
    	switch (this.listType) {
		case 0:
			RequriedService.instance().getNewestList(WantedListActivity.this, page, DEFAULT_PAGE_SIZE, callBack);
			break;
		case 1: //用户感兴趣的求票列表
            RequriedService.instance().getInteresedList(WantedListActivity.this, CommonUtils.getUserId(WantedListActivity.this), page, DEFAULT_PAGE_SIZE, callBack);
			break;
		case 2:
			RequriedService.instance().highCoinRstock(WantedListActivity.this, page, DEFAULT_PAGE_SIZE, callBack);
			break;
		case 3://朋友的求票

			showProgressDialog();
	        // The friends list needs two calls: first the friend ids, then the friend requests for
	        // those ids. If no id collection comes back, no request is sent.
	        UserService.instance().getFriends(this, CommonUtils.getUserId(this), new Function<Collection<Long>>() {

				@Override
				public void apply(Collection<Long> userIds) {
					if (userIds != null) {
		         		
						Long[] ids = userIds.toArray(new Long[0]);
						RequriedService.instance().getFriendList(WantedListActivity.this, ids, page, DEFAULT_PAGE_SIZE, callBack);
					}
				}
	        	
	        });	
			break;
		case 4:
			LocationUtil.Coordinate2D coordinate2D = LocationService.instance().getLocation(this);
			// A missing fix or a latitude of exactly 0 counts as no location. The screen shows an
			// error and closes, and no request is made. Note that getNearbyList takes the
			// longitude before the latitude.
			if (coordinate2D == null || coordinate2D.getLatitude() == 0d) {
				this.dismissProgressDialog();
				Toast.makeText(this, R.string.error_location, Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
			RequriedService.instance().getNearbyList(WantedListActivity.this, coordinate2D.getLongitude(), coordinate2D.getLatitude(), page, DEFAULT_PAGE_SIZE, callBack);
			break;
		case 10://用户自己的求票列表
            RequriedService.instance().getUserList(WantedListActivity.this, CommonUtils.getUserId(WantedListActivity.this), page, DEFAULT_PAGE_SIZE, callBack);
			break;
		case 11://用户关注的求票列表
            RequriedService.instance().getFollowedRstockList(WantedListActivity.this, CommonUtils.getUserId(WantedListActivity.this), page, DEFAULT_PAGE_SIZE, callBack);
			break;

		default:
			break;
		}
    }
    
    private void onDataArrived (ArrayList<RequriedStockQuestionListDTO> rs) {
    	this.dismissProgressDialog();
    	// Each reply is appended, so after page 0 and page 1 the list holds up to 20 items in page
    	// order.
    	liData.addAll(rs);

    	dataAdapter.notifyDataSetChanged();
    	// Call onRefreshComplete when the list has been refreshed.
    	listWanted.onRefreshComplete();
    }
    
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position includes one leading row that is not in the adapter, so a tap on
			// position 1 reads adapter item 0.
			RequriedStockQuestionListDTO requriedStockQuestionListDTO = (RequriedStockQuestionListDTO)dataAdapter.getItem(position - 1);//adapter已增加header
			Intent intent = new Intent (WantedListActivity.this, WantedDetailActivity.class);
			// The row id from the list is sent as rstockId.
			intent.putExtra("rstockId", id);
			intent.putExtra("userId", requriedStockQuestionListDTO.getUserId());
			long currentUserId = CommonUtils.getUserId(WantedListActivity.this);
			// canUseAnswer is true only when the tapped request belongs to the signed-in user.
			intent.putExtra("canUseAnswer", requriedStockQuestionListDTO.getUserId().longValue() == currentUserId);
			WantedListActivity.this.startActivity(intent);
		}
	}

}
