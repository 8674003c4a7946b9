/*
 * Supplies five fixed rows for a ticket-request menu, and picks each row's literal title and icon
 * by its position. A row is inflated from list_simple_menu only when no recycled row is passed,
 * and its views are found through ViewHolder.get.
 */
package com.xs.portfolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.ViewHolder;

public class WantedHomeAdapter extends BaseAdapter {

	private Context mContext;

	public WantedHomeAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_simple_menu, parent, false);
		}

		ImageView imgIcon = ViewHolder.get(convertView, R.id.img_icon);
		TextView txvTitle = ViewHolder.get(convertView, R.id.txv_title);
		ImageView imgAccessory = ViewHolder.get(convertView, R.id.img_accessory);

		// Each position from 0 to 4 sets both the title and the icon, so a recycled row never
		// keeps the previous row's text or image.
		if (position == 0) {
			txvTitle.setText("最新求票");
			imgIcon.setImageResource(R.drawable.ico_timer);
		} else if (position == 1) {
			txvTitle.setText("你感兴趣的求票");
			imgIcon.setImageResource(R.drawable.ico_eye);
		} else if (position == 2) {
			txvTitle.setText("高悬赏求票");
			imgIcon.setImageResource(R.drawable.ico_dollar);
		} else if (position == 3) {
			txvTitle.setText("朋友的求票");
			imgIcon.setImageResource(R.drawable.ico_group);
		} else if (position == 4) {
			txvTitle.setText("附近的求票");
			imgIcon.setImageResource(R.drawable.ico_compass);
		}
		return convertView;
	}

}
