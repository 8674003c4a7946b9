/*
 * Turns a list of category groups, each holding a list of stock items, into a two-level expandable
 * list. Group rows show a category name and ratio, and child rows show a stock's name, index and
 * current ratio. The cash share is 100 minus the sum of the group ratios and appears in a footer
 * built lazily, which updateCashText refreshes after ratios change. The adapter keeps the caller's
 * list and changes it in place. Child row clicks go back to the hosting activity, either opening a
 * stock detail screen or passing positions to the activity's ratio handler.
 */
package com.xs.portfolio.adapter;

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
import com.xs.portfolio.ui.StockDisplayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeneralPortfolioListAdapter extends BaseExpandableListAdapter {

	StockDisplayActivity activity;
	List<CategoryStockData> list;
	LayoutInflater inflater;
	TextView cashRatio;
	/**
	 * Same sum as getCashRate, but any result that is not above zero becomes 0, NaN included; for
	 * example, ratios 60 and 50 give -10, which is returned as 0.
	 */
	public double getLeftrate(){
		double cashRate=0d;
		if(list==null||list.size()==0)
		{
			cashRate=100d;
		}
		else
		{
			cashRate=100;
			for(CategoryStockData object:list)
			{
				cashRate-=object.getCategoryRatio();
			}
			
			if(!(cashRate>0))
				cashRate=0d;
		}
		return cashRate;

	}
	View footView;
	/**
	 * 获取底部视图
	 */
	public View getFooterView() {
		
		// The footer is inflated once and cached, and cashRatio is only assigned here, so
		// updateCashText has no effect until this method has run once.
		if (footView == null) {
			
			footView = inflater.inflate(R.layout.portfolio_details_general_group_listitem,null);
			TextView cash=((TextView)footView.findViewById(R.id.portfolio_general_category));
			cash.setText(R.string.cash_rate);
			cashRatio=((TextView)footView.findViewById(R.id.protfolio_general_ratio));
			cashRatio.setText(String.format("%.2f", getCashRate())+"%");
		}
		return footView;
	} 
	public void updateCashText(){
		if(cashRatio!=null)
		{
			cashRatio.setText(String.format("%.2f", getCashRate())+"%");
		}
	}
	
	/**
	 * Unlike getLeftrate this is not clamped, so ratios 60 and 50 give -10 and the footer shows
	 * "-10.00%".
	 */
	public double getCashRate(){
		double cashRate=0d;
		if(list==null||list.size()==0)
		{
			cashRate=100d;
		}
		else
		{
			cashRate=100;
			for(CategoryStockData object:list)
			{
				cashRate-=object.getCategoryRatio();
			}
		}
		return cashRate;
	}

	/**
	 * Adds up the absolute gap between each category's percentage ratio and its industry weight
	 * times 100, then divides by 100. For example, ratio 30 with weight 0.2 gives |30 - 20| = 10,
	 * and 10 / 100 = 0.1 for a single group. An empty or null list gives 0.
	 */
	public double getIndustryWeightSum() {
		double weight = 0d;
		if (list != null && list.size() != 0) {

			if (list.size() > 5) {

				// Sorting a copy keeps the adapter's own group order unchanged. The comparator
				// sorts ascending, so indices size-1 down to size-5 are the five largest ratios.
				List<CategoryStockData> tempTist = new ArrayList<CategoryStockData>();
				tempTist.addAll(list);
				Collections.sort(tempTist,
						new CategoryStockDataComparator());

				// only the five categories with the largest ratio count
				for (int i = 0; i < 5; i++) {
					CategoryStockData obj = tempTist.get(tempTist.size() - i
							- 1);
					weight += Math.abs(obj.getCategoryRatio()
							- obj.getIndustryWeight() * 100);
				}

			} else {
				for (CategoryStockData obj : list) {
					weight += Math.abs(obj.getCategoryRatio()
							- obj.getIndustryWeight() * 100);
				}
			}
			weight = weight / 100;

		}
		return weight;
	}

	public String getIndustryWeightSumString(){
		double value=this.getIndustryWeightSum();
		// An exact zero prints as "0%" rather than "0.00%". Otherwise the value is scaled back to
		// a percentage, so 0.1 prints as "10.00%".
		if(value==0)
		{
			return "0%";
		}
		return String.format("%.2f", 100*value)+"%";
	}
	
	/**
	 * Orders groups by category ratio, smallest first. getIndustryWeightSum depends on this order.
	 */
	private class CategoryStockDataComparator implements
			Comparator<CategoryStockData> {
		@Override
		public int compare(CategoryStockData lhs, CategoryStockData rhs) {
			return Double.compare(lhs.getCategoryRatio(),
					rhs.getCategoryRatio());
		}
	}


	public GeneralPortfolioListAdapter(StockDisplayActivity activity,
			List<CategoryStockData> list) {
		this.activity = activity;
		this.list = list;
		inflater = LayoutInflater.from(activity);
	}

	public void onItemClick(int postion) {
	}

	/**
	 * The held list is cleared before copying, so l must be a different list object or the result
	 * is empty.
	 */
	public void refresh(List<CategoryStockData> l) {
		list.clear();
		list.addAll(l);
		this.notifyDataSetChanged();
	}
	// 将一个新的对象添加到列表，并通知视图更新
	public void add(CategoryStockData wh){
		list.add(wh);
		this.notifyDataSetChanged();
	}
	// 将一片对象添加到列表，并通知视图更新
	public void add(List<CategoryStockData> wh){
		list.addAll(wh);
		this.notifyDataSetChanged();
	}

	/**
	 * Puts the stock into the first group whose category matches, skipping it if the group's list
	 * already contains it by equals. If no group matches, it creates a new group, and category 0
	 * gets a fixed name. This method does not call notifyDataSetChanged, so the caller must
	 * refresh the view.
	 */
	public void addChild(StockItem child) {
		int child_category = child.getCategory();

		// true once a group with the child's category exists
		boolean relation = false;

		for (int i = 0; i < list.size(); i++) {
			CategoryStockData tempGroup =list.get(i);
			if (child_category == tempGroup.getCategory()) {
				if (!tempGroup.getStockList().contains(child)) {
					tempGroup.getStockList().add(child);
				}
				relation =true;
				break;
			}
		}

		if (relation == false) {
			
			
			CategoryStockData group=new CategoryStockData(child_category);
			group.setCategoryName(child_category == 0 ? "未定义板块": child.getCategoryName());
			
			List<StockItem> stockList=new ArrayList<StockItem>();
			stockList.add(child);
			group.setStockList(stockList);
			list.add(group);
		}
	}

	/**
	 * The stock is removed by object from its group. The group itself is removed only when it
	 * becomes empty and deleteRoot is true; otherwise an empty group stays in the list.
	 */
	public void deleteChild(int groupPosition, int childPosition,
			boolean deleteRoot) {
		StockItem del = (StockItem) getChild(groupPosition, childPosition);
		CategoryStockData root = (CategoryStockData) getGroup(groupPosition);
		root.getStockList().remove(del);
		if (root.getStockList().size() == 0 && deleteRoot) {
			list.remove(root);
		}
		this.notifyDataSetChanged();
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
		// All ids are 0, which goes together with hasStableIds returning false.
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

	private class ViewHolderGroup {
		TextView categoryName;
		TextView categoryRatio;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup group_hodler = null;

		// A recycled row already carries its holder in its tag, set when it was first inflated
		// below, so the lookups happen only once per row view.
		if (convertView != null) {

			group_hodler = (ViewHolderGroup) convertView.getTag();
		} else {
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
		group_hodler.categoryRatio.setText(String.format("%.2f",
				data.getCategoryRatio()) + "%");

		return convertView;
	}

	/**
	 * The holder also acts as the click listener for its row. It resolves the clicked stock from
	 * the positions stored at the last bind, so it reads whatever item is at that position in the
	 * list at click time.
	 */
	private class ViewHolderChild implements View.OnClickListener {

		TextView indexName;
		TextView index;
		TextView current_ratio;
		ImageView btn_forward;
		int groupPosition;
		int childPosition;

		@Override
		public void onClick(View v) {
			// Tells the two clickable views apart by identity. The forward image opens the detail
			// screen with the stock's index as "stockCode".
			if (v == btn_forward) {
				CategoryStockData root = list.get(groupPosition);
				Intent i = new Intent(activity, StockDetailActivity2.class);
				i.putExtra("stockCode", root.getStockList().get(childPosition)
						.getIndex());
				activity.startActivity(i);
			} else if (v == current_ratio) {
				activity.OnClickByRatioButton(groupPosition, childPosition);
			}
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild child_group = null;
		if (convertView != null) {
			child_group = (ViewHolderChild) convertView.getTag();
		} else {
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
		// The formatted percentage, such as "12.50%", is passed as an argument to the string
		// resource's format.
		String ratio = activity.getResources().getString(
				R.string.pdf_general_stock_ratio,
				String.format("%.2f", data.getCurrent_ratio()) + "%");
		child_group.current_ratio.setText(ratio);

		// In the clickable case the positions are refreshed on every bind before the listeners are
		// attached, so a recycled row acts on its new position. The activity decides whether ratio
		// editing is enabled.
		if (activity.isRatioButtonClickable()) {
			child_group.current_ratio.setClickable(true);
			child_group.current_ratio.setEnabled(true);
			child_group.groupPosition = groupPosition;
			child_group.childPosition = childPosition;
			child_group.current_ratio.setOnClickListener(child_group);
			child_group.btn_forward.setOnClickListener(child_group);
		} else {
			child_group.current_ratio.setEnabled(false);
			child_group.btn_forward.setOnClickListener(null);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Every child row reports itself as selectable.
		return true;
	}

}
