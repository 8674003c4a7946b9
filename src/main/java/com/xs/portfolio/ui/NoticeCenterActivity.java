/*
 * Lists notices page by page, ten at a time, in a pull-to-refresh list that works in both
 * directions. Pulling down restarts at page 1 with an empty list, and pulling up asks for the next
 * page. Every answer is converted to Notice objects and appended to the shared list. Tapping a
 * notice that has a link opens it in WebActivity.
 */
package com.xs.portfolio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.NoticeListAdapter;
import com.xs.portfolio.bean.Notice;
import com.xs.portfolio.im.MessageListActivity;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.NoticeService;
import com.xs.portfolio.services.Paginator;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class NoticeCenterActivity extends BaseActivity {
	private List<Notice> liData = new ArrayList<>();//数据源
	private NoticeListAdapter dataAdapter;

	private final int DEFAULT_PAGE_SIZE = 10;
	/**
	 * Page last requested; loadListData sets it to 1 in onCreate, before any pull-up can increment
	 * it.
	 */
	private Integer curPage;//当前页码
	private PullToRefreshListView listNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_center);

		setTitle("消息中心");
		// The right header button opens the message list.
		setRightButton("", R.drawable.conversation, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MessageListActivity.start(NoticeCenterActivity.this);
			}
		});

		initView();
		loadListData();
	}

	private void initView() {
		listNotice = (PullToRefreshListView) findViewById(R.id.list_notice);
		listNotice.setMode(PullToRefreshBase.Mode.BOTH);
		listNotice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadListData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadListDataNextPage();
			}
		});
		dataAdapter = new NoticeListAdapter(this, liData);
		listNotice.setAdapter(dataAdapter);

		listNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Notice notice = (Notice) dataAdapter.getItem(position - 1); // the pull-to-refresh header takes position 0
				String url = notice.getHref();
				String name = notice.getTitle();
				// A notice without a link does nothing when tapped.
				if (!TextUtils.isEmpty(url)) {
					Intent intent=new Intent(NoticeCenterActivity.this, WebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("name", name);
					startActivity(intent);
				}
			}
		});
	}

	private void loadListData() {
		curPage = 1;
		// Clearing and notifying before the request removes the old rows at once instead of mixing
		// them with the new page 1.
		liData.clear();
		dataAdapter.notifyDataSetChanged();
		// The mode is set back to both directions each time the list restarts.
		listNotice.setMode(PullToRefreshBase.Mode.BOTH);
		loadListDataByPage(curPage);
	}

	private void loadListDataNextPage() {
		Integer curPage = this.curPage;
		// Each pull-up asks for the following page, e.g. 1 becomes 2, and that page's rows are
		// added after the existing ones.
		curPage++;
		this.curPage = curPage;
		loadListDataByPage(this.curPage);
	}

	private void loadListDataByPage(Integer page) {
		showProgressDialog();

		NoticeService.ListCallback callBack = new NoticeService.ListCallback(this, null) {
			@Override
			public void onDataArrived(ArrayList<JSONObject> rs, Paginator paginator) {
				List<Notice> list = new ArrayList<>();
				for (JSONObject jo : rs) {
					// Each JSON object is written out as text and parsed again as a Notice.
					list.add(JSONObject.parseObject(jo.toJSONString(), Notice.class));
				}

				NoticeCenterActivity.this.onDataArrived(list);
			}
		};

		NoticeService.instance().getList(this, page, DEFAULT_PAGE_SIZE, callBack);
	}

	private void onDataArrived(List<Notice> noticeList) {
		dismissProgressDialog();
		liData.addAll(noticeList);
		dataAdapter.notifyDataSetChanged();
		// Ends the pull animation so the list can be pulled again.
		listNotice.onRefreshComplete();
	}
}
