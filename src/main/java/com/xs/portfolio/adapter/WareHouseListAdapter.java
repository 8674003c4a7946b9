/*
 * Shows warehouses in an expandable list. Each WareHouse is a group row showing its name and tune
 * time, and the items in its getWhits list are child rows showing stock name, code, old ratio and
 * tuned ratio. The adapter works on the caller's list, so refresh and add change that list and
 * then trigger a redraw. Child rows are not selectable, and every group and child reports id 0,
 * with hasStableIds returning false.
 */
package com.xs.portfolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.WareHouse;

import java.util.ArrayList;
import java.util.List;

public class WareHouseListAdapter extends BaseExpandableListAdapter {
	List<WareHouse> list;
	Context context;
	LayoutInflater inflater;

	public WareHouseListAdapter(Context context, List<WareHouse> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void onItemClick(int postion) {

	}

	/**
	 * Passing the adapter's own list leaves it empty, since clear runs before addAll reads from
	 * it.
	 */
	public void refresh(List<WareHouse> warehouses) {
		list.clear();
		list.addAll(warehouses);
		notifyDataSetChanged();
	}

	public void add(WareHouse warehouse) {
		list.add(warehouse);
		notifyDataSetChanged();
	}

	public void add(ArrayList<WareHouse> warehouses) {
		list.addAll(warehouses);
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getWhits().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getWhits().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled row carries its holder in its tag; only a new row inflates the layout and
		// looks up its views.
		ViewHolderGroup group_hodler = null;
		if (convertView != null) {
			group_hodler = (ViewHolderGroup) convertView.getTag();
		} else {
			group_hodler = new ViewHolderGroup();
			convertView = inflater.inflate(
					R.layout.ware_house_group_listitem,
					parent,
					false);
			group_hodler.wareHouseName = (TextView) convertView.findViewById(R.id.ware_house_name);
			group_hodler.tuneTime=(TextView) convertView.findViewById(R.id.ware_house_create_time);
			group_hodler.groupButton=(ImageView) convertView.findViewById(R.id.group_button);
			convertView.setTag(group_hodler);
		}
		WareHouse data = (WareHouse) getGroup(groupPosition);
		group_hodler.wareHouseName.setText(data.getWareHouseName());
		group_hodler.tuneTime.setText(data.getTuneTime());
		group_hodler.groupButton.setBackgroundResource(R.drawable.tune_wh_pull_down_nor);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild child_group = null;
		if (convertView != null) {
			child_group = (ViewHolderChild) convertView.getTag();
		} else {
			child_group = new ViewHolderChild();
			convertView = inflater.inflate(R.layout.ware_house_child_listitem,
					parent, false);
			child_group.leftLine=convertView.findViewById(R.id.left_line);
			child_group.rightLine=convertView.findViewById(R.id.right_line);
			child_group.indexName = (TextView) convertView.findViewById(R.id.item_name);
			child_group.index = (TextView) convertView.findViewById(R.id.item_index);
			child_group.current_ratio=(TextView) convertView.findViewById(R.id.item_ware_house_ratio);
			child_group.tunedRatio=(TextView) convertView.findViewById(R.id.item_ware_house_tune_ratio);
			convertView.setTag(child_group);
		}
		WareHouse.WareHouseItem data = (WareHouse.WareHouseItem) getChild(groupPosition, childPosition);
		child_group.indexName.setText(data.getStockName());
		child_group.index.setText(data.getStockCode());
		// Each ratio is joined to a percent sign by string concatenation, so a value of 12.5 shows
		// as 12.5%.
		child_group.current_ratio.setText(data.getOldRatio()+"%");
		child_group.tunedRatio.setText(data.getTunedRatio()+"%");
		// Only tuned ratios above zero get stock_up; all others, including 0, get stock_down. For
		// example, 3.2 is drawn in the up color, while 0.0 and -1.5 are drawn in the down color.
		child_group.tunedRatio.setTextColor(context.getResources().getColor(data.getTunedRatio()>0.0f?R.color.stock_up:R.color.stock_down));
		return convertView;
	}

	private class ViewHolderGroup {
		TextView wareHouseName;
		TextView tuneTime;
		ImageView groupButton;
	}

	private class ViewHolderChild {
		TextView indexName;
		TextView index;
		TextView current_ratio;
		TextView tunedRatio;
		View leftLine;
		View  rightLine;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false means taps on child rows are not reported as child clicks.
		return false;
	}
}
