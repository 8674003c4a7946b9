/*
 * Shows the current user's recommendation list as a pull-to-refresh list, fetched from
 * RequriedService one page at a time. Pulling down calls loadListData, which goes back to page 0
 * and empties liData. Pulling up asks for the next page. Each reply reaches onDataArrived, which
 * appends rows to liData, the same list the adapter wraps, and ends the refresh. initList must run
 * before any load, because loading touches both the adapter and the list view.
 */
package com.xs.portfolio.ui.wanted;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.wanted.WantedRecommendAdapter;
import com.xs.portfolio.bean.RequriedStockAnswerListDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.RequriedService;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人想要的推票组合
 *
 */
public class WantedRecommendActivity extends BaseActivity {
	private PullToRefreshListView listRecommend;
	private WantedRecommendAdapter dataAdapter;//数据adapter
	private List<RequriedStockAnswerListDTO> liData = new ArrayList<RequriedStockAnswerListDTO>();//列表数据
	
	/**
	 * Zero-based page index sent to the service; loadListData sets it to 0 and each pull-up adds
	 * one.
	 */
	private Integer curPage;// 当前加载第几页
	private final int DEFAULT_PAGE_SIZE = 10;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanted_recommend);
        setTitle("我的推票");
        
        initList();
        loadListData();
    }
    
	private void initList(){
		listRecommend=(PullToRefreshListView)findViewById(R.id.list_recommend);
		listRecommend.setMode(PullToRefreshBase.Mode.BOTH);//设置上下拉模式
		listRecommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadListData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {	
				loadListDataNextPage();
			}
			
		});
		dataAdapter=new WantedRecommendAdapter(this,liData);
		listRecommend.setAdapter(dataAdapter);
		listRecommend.setOnItemClickListener(new OnItemClickListenerImpl());		
	}

	//加载数据
	private void loadListData(){
		curPage = 0;//默认首页
    	liData.clear();
    	dataAdapter.notifyDataSetChanged();
    	// BOTH is restored here because onDataArrived may have narrowed the mode to pull-down only
    	// after a short page.
    	listRecommend.setMode(PullToRefreshBase.Mode.BOTH);
		loadListDataByPage(curPage);
	}
	
    private void loadListDataNextPage(){
    	curPage=curPage+1;
    	loadListDataByPage(curPage);
    }
       
    private void loadListDataByPage(Integer page){
    	// The progress dialog opened here is closed in onDataArrived.
    	showProgressDialog();
    	RequriedService.UserRecommendCallback callBack = new RequriedService.UserRecommendCallback(this, null){
			@Override
			public void onDataArrived(ArrayList<RequriedStockAnswerListDTO> rs,
					Paginator paginator) {
				WantedRecommendActivity.this.onDataArrived(rs);	
			}    		
    	};
    	RequriedService.instance().getUserRecommendList(this,CommonUtils.getUserId(this),page,DEFAULT_PAGE_SIZE,callBack);
        
    }
    
    /**
     * Rows are appended, so liData holds pages in arrival order. For example, a reply of 7 rows
     * against a page size of 10 turns pull-up off until the next full reload.
     */
    private void onDataArrived(ArrayList<RequriedStockAnswerListDTO> rs){
		// 不足一页说明没有更多数据，只保留下拉刷新
		if (rs.size() < DEFAULT_PAGE_SIZE)
			listRecommend.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		dismissProgressDialog();
		liData.addAll(rs);
		dataAdapter.notifyDataSetChanged();
		// Stops the indicator started by the pull gesture; without it the list keeps showing as
		// refreshing.
		listRecommend.onRefreshComplete();//需要关闭下
    }

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RequriedStockAnswerListDTO item=(RequriedStockAnswerListDTO)dataAdapter.getItem(position);
		}
    }
        
}
