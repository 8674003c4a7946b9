/*
 * Shows stocks grouped by category in an expandable list: each CategoryStockData is a group, and
 * its stock list supplies the children. The adapter works directly on the list passed to its
 * constructor, so refresh, add and deleteChild change the caller's list and then ask the list view
 * to redraw. addChild files a single StockItem under the group whose category matches, and creates
 * a group when none does. Child rows ask the owning StockDisplayActivity whether to record their
 * positions.
 */
package com.xs.portfolio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.CategoryStockData;
import com.xs.portfolio.bean.StockItem;
import com.xs.portfolio.ui.StockDisplayActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendStockListAdapter extends BaseExpandableListAdapter {
	List<CategoryStockData> list;
	StockDisplayActivity activity;
	LayoutInflater inflater;
	int currentGP;
	int currentCP;
	
	/**
	 * Keeps the caller's list itself rather than a copy, so the caller sees every later change
	 * made here.
	 */
	public RecommendStockListAdapter(StockDisplayActivity activity,List<CategoryStockData> list){
		this.activity=activity;
		this.list=list;
		inflater=LayoutInflater.from(activity);
	}
	
	public void onItemClick(int postion){
		
	}
	
	/**
	 * Passing the adapter's own list here leaves it empty, because clear runs before addAll reads
	 * from it.
	 */
	public void refresh(List<CategoryStockData> groups){
		list.clear();
		list.addAll(groups);
		notifyDataSetChanged();
	}
	
	public void add(CategoryStockData group){
		list.add(group);
		notifyDataSetChanged();
	}
	
	public void add(List<CategoryStockData> groups){
		list.addAll(groups);
		notifyDataSetChanged();
	}
	/**
	 * Scans the groups in order and stops at the first one whose category equals the child's. A
	 * child already in that group, by contains, is not added twice. With no match, a new group is
	 * appended: it gets the fixed placeholder name when the category is 0 and the child's category
	 * name otherwise. This method does not call notifyDataSetChanged, so the list view shows the
	 * change only after a later notification.
	 */
	public void addChild(StockItem child){
		int child_category=child.getCategory();
		boolean relation=false;
		for (int i = 0; i < list.size(); i++) {
			CategoryStockData tempGroup=list.get(i);
			if(child_category==tempGroup.getCategory()){
				if(!tempGroup.getStockList().contains(child)){
					tempGroup.getStockList().add(child);
					relation=true;
				}else{
					relation=true;
				}
				break;
			}
		}
		if(!relation){
			CategoryStockData group=new CategoryStockData(child_category);
			group.setCategoryName(child_category==0?"未定义板块":child.getCategoryName());
			List<StockItem>stockList=new ArrayList<StockItem>();
			stockList.add(child);
			group.setStockList(stockList);
			list.add(group);
		}
	}

	/**
	 * Removes the child through remove(Object), so the first equal entry in the group goes. The
	 * group is dropped only when it is now empty and deleteRoot is true. With deleteRoot false, an
	 * empty group stays as a header with no children.
	 */
	public void deleteChild(int groupPosition, int childPosition,boolean deleteRoot) {
		StockItem delete = (StockItem) getChild(groupPosition, childPosition);
		CategoryStockData group = (CategoryStockData) getGroup(groupPosition);
		group.getStockList().remove(delete);
		if (group.getStockList().size() == 0&&deleteRoot) {
			list.remove(group);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getStockList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getStockList().get(childPosition);
	}

	/**
	 * Every group and child reports id 0, and hasStableIds returns false, so the list view does
	 * not rely on these ids.
	 */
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
		ViewHolderGroup group_hodler=null;
		if(convertView!=null){
			group_hodler=(ViewHolderGroup) convertView.getTag();
		}else{
			group_hodler=new ViewHolderGroup();
			convertView=inflater.inflate(R.layout.recomend_stock_details_general_group_listitem, parent, false);
			group_hodler.categoryName=(TextView) convertView.findViewById(R.id.general_category);
			convertView.setTag(group_hodler);
		}
		CategoryStockData data=(CategoryStockData) getGroup(groupPosition);
		group_hodler.categoryName.setText(data.getCategoryName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild child_group=null;
		if(convertView!=null){
			child_group=(ViewHolderChild) convertView.getTag();
		}else{
			child_group=new ViewHolderChild();
			convertView=inflater.inflate(R.layout.recommend_stock_details_general_child_listitem, parent, false);
			child_group.indexName=(TextView) convertView.findViewById(R.id.portfolio_general_item_name);
			child_group.index=(TextView) convertView.findViewById(R.id.portfolio_general_index);
			convertView.setTag(child_group);
		}
		StockItem data=(StockItem) getChild(groupPosition, childPosition);
		child_group.indexName.setText(data.getItmeName());
		child_group.index.setText(data.getIndex());
		// Positions are written only while the activity reports the ratio button as clickable.
		// Otherwise a recycled holder keeps whatever positions it held before.
		if(activity.isRatioButtonClickable()){
			child_group.groupPosition=groupPosition;
			child_group.childPosition=childPosition;
		}
		return convertView;
	}
	
	private class ViewHolderGroup{
		TextView categoryName;
	}
	
	private class ViewHolderChild implements View.OnClickListener{
		TextView indexName;
		TextView index;
		int groupPosition;
		int childPosition;
		@Override
		public void onClick(View v) {
		}
		
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
