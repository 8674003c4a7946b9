/*
 * Fills a four-row user-centre menu: change password, rate us, current version and user agreement.
 * Each bind resets the icon, arrow and detail text before setting the title by position. The
 * version row compares the installed version string with AppContext.getVersion to choose its note,
 * and hides its arrow.
 */
package com.xs.portfolio.adapter.personal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.portfolio.AppContext;
import com.xs.portfolio.R;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.util.AppUtil;

/**
 * 用户中心
 * 
 *
 */
public class UserProfileUpAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Takes an Activity but keeps it only as a Context for inflating and reading the version.
	 */
	public UserProfileUpAdapter(Activity ctx) {
		this.mContext = ctx;
	}

	@Override
	public int getCount() {
		// Must match the four position branches in getView.
		return 4;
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

		// Resets undo what the version row sets, since its view may be reused for another row.
		imgIcon.setVisibility(View.GONE);
		imgAccessory.setVisibility(View.VISIBLE);
		txvDetail.setText("");

		if (position == 0) { // 修改密码
			txvTitle.setText("修改密码");
		} else if (position == 1) { // 评价我们
			txvTitle.setText("评价我们");
		} else if (position == 2) { // 当前版本
			String version = AppUtil.getVersion(mContext);
			txvTitle.setText(String.format("当前版本%s", version));
			// Only an exact, case-sensitive string match counts as latest; any other difference
			// shows the not-latest note.
			txvDetail.setText(version.equals(AppContext.getVersion()) ? "已是最新版本" : "不是最新版本");
			imgAccessory.setVisibility(View.INVISIBLE);
		} else if (position == 3) { // 用户协议
			txvTitle.setText("用户协议");
		}

		return convertView;
	}

}
