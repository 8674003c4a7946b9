package com.xs.portfolio.adapter.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the feedback history, one feedback text a row. It starts empty: the history screen
 * loads no data yet.
 */
public class FeedbackAdapter extends BaseAdapter {

	private Context mContext;
	private List<Object> mData = new ArrayList<Object>();

	public FeedbackAdapter(Context context) {
		mContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_simple_menu, parent, false);
		}
		ViewHolder.get(convertView, R.id.img_icon).setVisibility(View.GONE);
		ViewHolder.get(convertView, R.id.img_accessory).setVisibility(View.INVISIBLE);
		TextView txvTitle = ViewHolder.get(convertView, R.id.txv_title);
		txvTitle.setText(String.valueOf(mData.get(position)));
		return convertView;
	}
}
