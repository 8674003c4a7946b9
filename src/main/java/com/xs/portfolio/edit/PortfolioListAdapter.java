/*
 * Backs an expandable list of stock categories: each group is a CategoryStockData holding
 * StockItem children, and group and child rows display their percentage ratios. The adapter works
 * on the list passed to its constructor, so the add, refresh and delete methods change the
 * caller's list directly. It also derives summary figures from the category ratios: the share left
 * over, the cash footer percentage, and a deviation from industry weights. Child rows send ratio
 * taps to an ExpendListAdpterHandler and start a stock detail screen when their forward button is
 * tapped, but only while the handler reports that ratio buttons are clickable.
 */
package com.xs.portfolio.edit;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.CategoryStockData;
import com.xs.portfolio.bean.StockItem;
import com.xs.portfolio.ui.StockDetailActivity2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PortfolioListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Set only when getFooterView inflates the footer; until then updateCashText does nothing.
	 */
	TextView cashRatio;
	
	List<CategoryStockData> list;
	Activity activity;
	
	View footView;
	int currentCP;
	int currentGP;
	
	ExpendListAdpterHandler handler;
	
	/**剩余比例（不小于0）
	 * @return double 
	 */
	public double getLeftrate() {
		// Subtracts each category ratio from 100 and returns at least 0, so ratios of 60 and 50
		// give 0 and not -10.
		double total = 100;
		if (list != null && list.size() != 0) {
			for (CategoryStockData data : list) {
				total = total - data.getCategoryRatio();
			}
		} else {
			total = 100;
		}
		if (total > 0) {
			return total;
		} else {
			return 0;
		}

	}
	
	/** 现金比例
	 * @return
	 */
	public View getFooterView(){
		// Inflated once and then reused, so repeated calls return the same view; later changes to
		// the ratios reach it only through updateCashText.
		if(footView == null){
			footView = inflater.inflate(R.layout.portfolio_details_general_group_listitem, null);
			TextView category = (TextView) footView.findViewById(R.id.portfolio_general_category);
			category.setText(R.string.cash_rate);
			cashRatio = (TextView) footView.findViewById(R.id.protfolio_general_ratio);
			cashRatio.setText(String.format("%.2f", getCashRate())+"%");
		}
		return footView;
	}

	public void updateCashText() {
		if(cashRatio != null)
		{
			cashRatio.setText(String.format("%.2f", getCashRate())+"%");
		}
	}
	
	public double getCashRate(){
		// Same subtraction as getLeftrate but not clamped, so ratios summing to 110 give -10 and
		// the footer shows "-10.00%".
		double total = 100;
		if (list != null && list.size() != 0) {
			for (CategoryStockData data : list) {
				total = total - data.getCategoryRatio();
			}
		}
		return total;
	}
	
	LayoutInflater inflater;

	/**
	 * Sums the absolute gap between each category ratio (a percentage) and its industry weight (a
	 * fraction, scaled by 100), then divides by 100. For example, ratio 30 and weight 0.2 give
	 * |30-20| = 10, and the result is 0.1. An empty or null list gives 0.
	 */
	public double getIndustryWeightSum() {
		double total = 0;
		if (list != null && list.size() != 0) {
			if (list.size() > 5) {
				// With more than five groups, a copy is sorted ascending by ratio so the caller's
				// order stays untouched, and only the last five, the largest ratios, are counted.
				List<CategoryStockData> tempTist = new ArrayList<CategoryStockData>();
				tempTist.addAll(list);
				Collections.sort(tempTist, new CategoryStockDataComparator());
				for (int i = 0; i < 5; i++) {
					CategoryStockData data = tempTist.get(tempTist.size()-i-1);
					total += Math.abs(data.getCategoryRatio()
							- data.getIndustryWeight() * 100);
				}
			} else {
				for (CategoryStockData data : list) {
					total += Math.abs(data.getCategoryRatio()
							- data.getIndustryWeight() * 100);
				}
			}
			total=total/100;
		}

		return total;
	}
	
	public String getIndustryWeightSumString()
	{
		double total = getIndustryWeightSum();
		if(total==0)
		{
			return "0%";
		}
		// Multiplies back by 100, so 0.1 becomes "10.00%".
		return String.format("%.2f", 100*total)+"%";
	}

	public PortfolioListAdapter(Activity activity,
			ExpendListAdpterHandler handler,List<CategoryStockData> list) {
		this.activity = activity;
		this.list = list;
		this.handler = handler;
		inflater = LayoutInflater.from(activity);
	}
	
	public void onItemClick(int postion)
	{
		
	}
	
	public void refresh(List<CategoryStockData> l)
	{
		// Replaces the contents in place, keeping the same list object shared with the caller.
		list.clear();
		list.addAll(l);
		notifyDataSetChanged();
	}
	
	public void add(CategoryStockData wh)
	{
		list.add(wh);
		notifyDataSetChanged();
	}
	
	public void add(List<CategoryStockData> wh)
	{
		list.addAll(wh);
		notifyDataSetChanged();
	}
	
	public void addChild(StockItem child)
	{
		// Adds the item to the first group with the same category unless that group already
		// contains it. If no group has that category, a new group is appended. This method does
		// not call notifyDataSetChanged, so the view updates only after a later notification.
		int child_category = child.getCategory();
		boolean relation = false;
		for(int i = 0;i<list.size();i++)
		{
			
			CategoryStockData tempGroup =  list.get(i);
			
			if(child_category==tempGroup.getCategory())
			{
				if(!tempGroup.getStockList().contains(child)){
					tempGroup.getStockList().add(child);
					relation = true;
					break;
				}else{
					relation = true;
					break;
				}
			}
		}
		if(!relation)
		{
			CategoryStockData group = new CategoryStockData(child_category);
			// Category 0 gets a fixed placeholder name instead of the item's own category name.
			group.setCategoryName(child_category == 0 ? "未定义板块":child.getCategoryName());
			List<StockItem> stockList = new ArrayList<StockItem>();
			stockList.add(child);
			group.setStockList(stockList);
			list.add(group);
		}
	}
	
	public void deleteChild(int groupPosition, int childPosition,
			boolean deleteRoot) {

		// The item is looked up before removal; its group is dropped only when it becomes empty
		// and deleteRoot is true.
		StockItem delete = (StockItem) getChild(groupPosition, childPosition);
		CategoryStockData group = (CategoryStockData) getGroup(groupPosition);
		group.getStockList().remove(delete);
		if (group.getStockList().size() == 0 && deleteRoot) {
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

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child reports id 0, which is consistent with hasStableIds returning
		// false.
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
		ViewHolderGroup group_hodler;
		// Recycled rows reuse the holder stored in their tag, so findViewById runs only for newly
		// inflated rows.
		if (convertView != null) {
			group_hodler = (ViewHolderGroup) convertView.getTag();
		}else{
			group_hodler = new ViewHolderGroup();
			convertView = inflater.inflate(
					R.layout.portfolio_details_general_group_listitem, parent,
					false);
			group_hodler.categoryName = (TextView) convertView
					.findViewById(R.id.portfolio_general_category);
			group_hodler.categoryRatio = (TextView) convertView
					.findViewById(R.id.protfolio_general_ratio);
			convertView.setTag(group_hodler);
		}

		CategoryStockData data = (CategoryStockData) getGroup(groupPosition);
		group_hodler.categoryName.setText(data.getCategoryName());
		group_hodler.categoryRatio.setText(String.format("%.2f", data
				.getCategoryRatio()) + "%");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild child_group;
		if (convertView != null) {
			child_group = (ViewHolderChild) convertView.getTag();
		}else{
			child_group = new ViewHolderChild();
			convertView = inflater.inflate(
					R.layout.portfolio_details_general_child_listitem, parent,
					false);
			child_group.indexName = (TextView) convertView
					.findViewById(R.id.portfolio_general_item_name);
			child_group.index = (TextView) convertView
					.findViewById(R.id.portfolio_general_index);
			child_group.current_ratio = (TextView) convertView
					.findViewById(R.id.portfolio_general_ratio);
			child_group.btn_forward = (ImageView) convertView
					.findViewById(R.id.portfolio_general_btn_stock_forward);
			convertView.setTag(child_group);
		}
			
		StockItem data = (StockItem) getChild(groupPosition, childPosition);
		child_group.indexName.setText(data.getItmeName());
		child_group.index.setText(data.getIndex());
		String ratio = activity.getResources().getString(
				R.string.pdf_general_stock_ratio,
				String.format("%.2f", data.getCurrent_ratio()) + "%");
		child_group.current_ratio.setText(ratio);

		// The holder keeps the positions because recycled rows are rebound to other items. When
		// the handler disallows clicks, the listeners are removed so a recycled row cannot act on
		// stale positions.
		if (handler.isRatioButtonClickable()) {
			child_group.current_ratio.setEnabled(true);
			child_group.current_ratio.setClickable(true);
			child_group.groupPosition = groupPosition;
			child_group.childPosition = childPosition;
			child_group.current_ratio.setOnClickListener(child_group);
			child_group.btn_forward.setOnClickListener(child_group);
		} else {
			child_group.current_ratio.setEnabled(false);
			child_group.current_ratio.setOnClickListener(null);
			child_group.btn_forward.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolderChild implements View.OnClickListener {
		TextView indexName;
		TextView index;
		TextView current_ratio;
		ImageView btn_forward;
		int groupPosition;
		int childPosition;

		@Override
		public void onClick(View v) {
			// The forward button opens StockDetailActivity2 with the item's index as the
			// "stockCode" extra; a tap on the ratio text is passed to the handler with the stored
			// positions.
			if (v == btn_forward) {
				CategoryStockData categoryStockData = list.get(groupPosition);
				Intent intent = new Intent(activity,StockDetailActivity2.class);
				intent.putExtra("stockCode", categoryStockData.getStockList().get(childPosition).getIndex());
				activity.startActivity(intent);
			} else if (v == current_ratio) {
				handler.onClickByRatioButton(groupPosition, childPosition);
			}
		}
	}

	private class ViewHolderGroup {

		TextView categoryName;
		TextView categoryRatio;
	}

	
	private class CategoryStockDataComparator implements Comparator<CategoryStockData>{

		@Override
		public int compare(CategoryStockData data1, CategoryStockData data2) {
			// Sorts in ascending order of category ratio.
			return Double.compare(data1.getCategoryRatio(), data2.getCategoryRatio());
		}
		
	}
}
