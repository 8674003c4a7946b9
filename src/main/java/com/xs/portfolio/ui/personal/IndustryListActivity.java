/*
 * Lets the user pick one industry from a sticky-header list backed by IndustryData.instance(),
 * then returns the chosen id as the activity result. An incoming "industryId" extra preselects an
 * entry in the adapter. Tapping a row moves the adapter's selection. The title-bar confirm button
 * reads the adapter's current industry id, rejects null or zero with a prompt, and otherwise
 * returns it with RESULT_OK. The activity also registers itself for sticky-header callbacks,
 * fading the pinned header as it is pushed away and restoring it when a new header is pinned.
 */
package com.xs.portfolio.ui.personal;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.xs.portfolio.R;
import com.xs.portfolio.adapter.personal.IndustryAdapter;
import com.xs.portfolio.bean.IndustryData;
import com.xs.portfolio.persistence.BaseActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 行业列表页面
 */
public class IndustryListActivity extends BaseActivity implements StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener {
    StickyListHeadersListView stickyList;
    IndustryAdapter dataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_industry_list);
        initView();
    }

    private void initView() {
        setTitle("选择行业");
        setRightButton("确定", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long industryId = dataAdapter.getIndustryId();
                // Zero counts as no choice; it is also the default stored when the launching
                // intent has no "industryId" extra.
                if (null == industryId || 0 == industryId ) {
                    showToastOnly("请选择风格");
                } else {
                    Intent intent = new Intent();
                    // The id is returned under the key "selectedStyle", so callers must read that
                    // key to get the industry.
                    intent.putExtra("selectedStyle", dataAdapter.getIndustryId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        stickyList = (StickyListHeadersListView) findViewById(R.id.list_menu);
        stickyList = (StickyListHeadersListView) findViewById(R.id.list_menu);
        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        dataAdapter = new IndustryAdapter(this, IndustryData.instance());
        // With no extra, 0 is stored, and confirming without a tap shows the prompt.
        dataAdapter.setInustryId(getIntent().getLongExtra("industryId", 0));

        stickyList.setOnHeaderClickListener(this); //设置头部监听器
        stickyList.setOnStickyHeaderChangedListener(this);//设置头部渐变颜色标记
        stickyList.setOnStickyHeaderOffsetChangedListener(this);//设置固定头部补偿尺寸标记，实现渐变色功能

        stickyList.setEmptyView(findViewById(R.id.txv_empty));
        // Rows are drawn beneath the pinned header, so they show through while the header fades.
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);//设置头部是否固定标记
        // A tap only moves the adapter's selection and redraws; nothing is returned until the
        // confirm button is pressed.
        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dataAdapter.setSelectedIndex(position);
                dataAdapter.notifyDataSetChanged();
            }
        });
        stickyList.setAdapter(dataAdapter);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        // setAlpha exists only from Honeycomb on, so older devices skip the fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Alpha falls in step with offset over the measured height: an offset of 10 on a
            // 40-pixel header gives 1 − 0.25 = 0.75.
            header.setAlpha(1.0f - (offset / (float) header.getMeasuredHeight()));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // A newly pinned header is reset to full opacity, so it does not keep the fade left by an
        // earlier offset.
        header.setAlpha(1.0f);
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }
}
