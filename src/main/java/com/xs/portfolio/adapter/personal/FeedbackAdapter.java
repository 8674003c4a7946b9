/*
 * Fills the feedback history list. Each row reuses the simple menu layout, hides its icon and
 * accessory, and shows an item's "content" as the title and its "reply" as the detail. Items are
 * JSON objects in the caller's list, held by reference, so changes to that list show only after
 * notifyDataSetChanged.
 */
package com.xs.portfolio.adapter.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.R;
import com.xs.portfolio.persistence.ViewHolder;

import java.util.List;

/**
 * Rows of the feedback history, one feedback a row: its text, and the reply where there is one.
 * The list is the history screen's own, kept by reference.
 */
public class FeedbackAdapter extends BaseAdapter {

	private Context mContext;
	private List<Object> mData;

	public FeedbackAdapter(Context context, List<Object> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old contents, so every view below is set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_simple_menu, parent, false);
		}
		ViewHolder.get(convertView, R.id.img_icon).setVisibility(View.GONE);
		ViewHolder.get(convertView, R.id.img_accessory).setVisibility(View.INVISIBLE);
		TextView txvTitle = ViewHolder.get(convertView, R.id.txv_title);
		// Each item must be a JSONObject. Any other type throws ClassCastException here.
		JSONObject row = (JSONObject) mData.get(position);
		txvTitle.setText(row.getString("content"));
		TextView txvDetail = ViewHolder.get(convertView, R.id.txv_detail);
		// A missing "reply" gives null, which shows as empty text.
		txvDetail.setText(row.getString("reply"));
		return convertView;
	}
}
