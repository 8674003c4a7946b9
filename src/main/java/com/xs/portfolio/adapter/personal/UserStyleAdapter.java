/*
 * Shows a single-choice list of styles, each row titled by the "name" entry of its map. A check
 * icon appears on the row whose position equals the selected index. The index starts at -1, so
 * nothing is checked at first. Callers set and read it, and the setter does not redraw, so the
 * list must be refreshed for the check to move.
 */
package com.xs.portfolio.adapter.personal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.util.ScreenUtils;

import java.util.List;
import java.util.Map;

/**
 * 风格选择
 * 
 *
 */
public class UserStyleAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Each map supplies one row and must have a non-null "name" entry, since getView calls
	 * toString on it.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * -1 means nothing is chosen. It must never be null, because getView unboxes it on every bind.
	 */
	private Integer selectedIndex;

	public UserStyleAdapter(Context context, List<Map<String, Object>> data) {
		this.mContext = context;
		this.mData = data;
		this.selectedIndex = -1;
	}

	@Override
	public int getCount() {
		// The list must be non-null; unlike IndustryAdapter there is no null guard here.
		return this.mData.size();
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

			ImageView imgAccessory = ViewHolder.get(convertView, R.id.img_accessory);
			imgAccessory.setImageResource(R.drawable.ico_checked_blue);
			// The context must be an Activity for this cast. The check icon is sized once per
			// inflated view, as a 35dp right-aligned, vertically centred square.
			int size = ScreenUtils.getPixelsByDip((Activity) mContext, 35);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imgAccessory.setLayoutParams(layoutParams);

			ImageView imgIcon = ViewHolder.get(convertView, R.id.img_icon);
			imgIcon.setVisibility(View.GONE);
			TextView txvDetail = ViewHolder.get(convertView, R.id.txv_detail);
            txvDetail.setVisibility(View.GONE);
		}

		TextView txvTitle = ViewHolder.get(convertView, R.id.txv_title);
		ImageView imgAccessory = ViewHolder.get(convertView, R.id.img_accessory);

		txvTitle.setText(mData.get(position).get("name").toString());
		// With the starting index of -1 no position matches, so every check stays hidden.
		imgAccessory.setVisibility(position == selectedIndex.intValue() ? View.VISIBLE : View.GONE);

		return convertView;
	}

	public Integer getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Only stores the index; call notifyDataSetChanged afterwards to update the visible checks.
	 */
	public void setSelectedIndex(Integer selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

}
