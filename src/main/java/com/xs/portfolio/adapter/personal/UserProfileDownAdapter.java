/*
 * Fills a three-row menu: rate us, current version and user agreement. Each bind resets the icon,
 * arrow and detail text, then sets the title by position. The version row shows the installed
 * version with a fixed up-to-date note and hides its arrow.
 */
package com.xs.portfolio.adapter.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.util.AppUtil;

/**
 * 用户中心
 * 
 *
 */
public class UserProfileDownAdapter extends BaseAdapter {

	private Context mContext;

	public UserProfileDownAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// Must match the three position branches in getView.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_simple_menu, parent, false);
		}

		ImageView imgIcon = ViewHolder.get(convertView, R.id.img_icon);
		TextView txvTitle = ViewHolder.get(convertView, R.id.txv_title);
		ImageView imgAccessory = ViewHolder.get(convertView, R.id.img_accessory);
		TextView txvDetail = ViewHolder.get(convertView, R.id.txv_detail);

		// Resets are needed because a recycled version row would otherwise carry its hidden arrow
		// and detail text into another row.
		imgIcon.setVisibility(View.GONE);
		imgAccessory.setVisibility(View.VISIBLE);
		txvDetail.setText("");

		if (position == 0) {
			txvTitle.setText("评价我们");
		} else if (position == 1) { // 当前版本
			String version = AppUtil.getVersion(mContext);
			// The version is appended straight after the label, with no space.
			txvTitle.setText(String.format("当前版本%s", version));
			txvDetail.setText("已是最新版本");
			// INVISIBLE rather than GONE keeps the arrow's space, so this row lays out like the
			// others.
			imgAccessory.setVisibility(View.INVISIBLE);
		} else if (position == 2) {
			txvTitle.setText("用户协议");
		}

		return convertView;
	}

}
