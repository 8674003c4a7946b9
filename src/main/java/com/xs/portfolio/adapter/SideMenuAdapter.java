/*
 * Supplies the fixed rows of a side menu, and picks each row's title string and icon by its
 * position. A row is inflated from list_simple_menu only when the list passes no recycled row, and
 * its views are found through ViewHolder.get.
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

public class SideMenuAdapter extends BaseAdapter {

	private Context mContext;

	public SideMenuAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// This count limits the rows to positions 0 through 5.
		return 6;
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
		View newflag = ViewHolder.get(convertView, R.id.newflag);

		// These two are reset on every bind because rows are recycled. Without the reset, a row
		// that last showed position 5 would keep its visible new-flag when reused for position 0.
		imgAccessory.setVisibility(View.INVISIBLE);
		newflag.setVisibility(View.GONE);
		if (position == 0) {
			txvTitle.setText(R.string.drawer_list_homepage);
			imgIcon.setImageResource(R.drawable.ico_home);
		} else if (position == 1) {
			txvTitle.setText(R.string.drawer_list_my_portfolio);
			imgIcon.setImageResource(R.drawable.ico_my_portfolio);
		} else if (position == 2) {
			txvTitle.setText(R.string.drawer_list_master_list);
			imgIcon.setImageResource(R.drawable.ico_master_list);
		} else if (position == 3) {
			txvTitle.setText(R.string.drawer_list_selected_portfolio);
			imgIcon.setImageResource(R.drawable.ico_hot_list);
		} else if (position == 4) {
			txvTitle.setText(R.string.drawer_list_apply_ticket);
			imgIcon.setImageResource(R.drawable.ico_wanted_home);
		} else if (position == 5) {
			// Position 5 is the only row that shows the new-flag marker.
			txvTitle.setText(R.string.drawer_list_invesetschool);
			imgIcon.setImageResource(R.drawable.ico_menu_school);
			newflag.setVisibility(View.VISIBLE);
		} else if (position == 6) {
			txvTitle.setText(R.string.drawer_list_user_center);
			imgIcon.setImageDrawable(null);
		}
		return convertView;
	}

}
