/*
 * Shows feedback replies in a pull-to-refresh list that loads ten at a time. Pulling down clears
 * the shared list and reloads from page zero. Pulling up requests the next page. Each reply from
 * FeedbackService is appended to liData, which the adapter reads directly. A reply shorter than a
 * full page turns pull-up off, since no further page is expected.
 */
package com.xs.portfolio.ui.personal;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.personal.FeedbackAdapter;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.FeedbackService;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈历史页面
 */
public class FeedbackHistoryActivity extends BaseActivity {
    /**
     * Starts with pull-down only; loadListData switches to both directions before each fresh load.
     */
    PullToRefreshListView listFeedback;
    FeedbackAdapter dataAdapter;

    /**
     * Zero-based index of the last requested page, set back to 0 on every pull-down reload.
     */
    private Integer curPage;
    private final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Owned here and shared by reference with the adapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<Object> liData = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_history);

        initView();
        loadListData();
    }

    private void initView() {
        setTitle("历史回复记录");
        listFeedback = (PullToRefreshListView) findViewById(R.id.list_feedback);
        listFeedback.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listFeedback.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadListData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadListDataNextPage();
            }
        });

        dataAdapter = new FeedbackAdapter(this, liData);
        listFeedback.setAdapter(dataAdapter);
    }

    private void loadListData() {
        // The page is reset and old rows are cleared before the request, so the reply for page 0
        // is appended to an empty list.
        curPage = 0;
        liData.clear();
        dataAdapter.notifyDataSetChanged();
        listFeedback.setMode(PullToRefreshBase.Mode.BOTH);
        loadListDataByPage(curPage);
    }
    private void loadListDataNextPage() {
        Integer curPage = this.curPage;
        // The page is advanced before the request, so the first pull-up after a reload asks for
        // page 1.
        this.curPage++;
        loadListDataByPage(this.curPage);
    }
    private void loadListDataByPage(Integer page) {
        showProgressDialog();
        // The offset is page times page size: page 2 asks for 10 rows starting at row 20.
        FeedbackService.instance().list(this, page * DEFAULT_PAGE_SIZE, DEFAULT_PAGE_SIZE, new Function<ArrayList<Object>>() {
            @Override
            public void apply(ArrayList<Object> rs) {
                onDataArrived(rs);
            }
        });
    }

    /*数据异步返回预处理*/
    private void onDataArrived(ArrayList<Object> rs){
        // A short page, for example 4 rows, means the end was reached, so only pull-down remains
        // enabled until the next reload.
        if (rs.size() < DEFAULT_PAGE_SIZE)
           listFeedback.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        dismissProgressDialog();
        liData.addAll(rs);
        dataAdapter.notifyDataSetChanged();
        // Ends the pull indicator whichever direction started the load.
        listFeedback.onRefreshComplete();
    }
}
