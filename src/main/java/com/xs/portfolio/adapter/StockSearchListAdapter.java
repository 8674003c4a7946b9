/*
 * Lists stock search results and lets the user mark results to add; the marked ones go into
 * addedList, which the caller collects through getAddedStock. Each row's holder also serves as the
 * click listener for that row's name, code, add and delete views. The holder's position is reset
 * on every bind, so a click acts on the result the row currently shows. Tapping the name or code
 * opens StockDetailActivity2, with the result's index passed as the stock code. refresh and add
 * change the list passed to the constructor.
 */
package com.xs.portfolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.StockSeachResult;
import com.xs.portfolio.ui.StockDetailActivity2;

import java.util.ArrayList;
import java.util.List;

public class StockSearchListAdapter extends BaseAdapter {
	List<StockSeachResult> searchList;
	LayoutInflater inflater;
	/**
	 * Holds the results picked on this screen; contains and remove on it compare results by their
	 * equals.
	 */
	List<StockSeachResult> addedList = new ArrayList<StockSeachResult>();
	Context context;
	
	public StockSearchListAdapter(Context context,List<StockSeachResult> list){
		this.context = context;
		searchList=list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return searchList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Listeners are attached once, when the row is inflated; the holder's position is then
		// updated on each bind below.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.create_portfolio_add_stock_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.stockName = (TextView) convertView.findViewById(R.id.cp_add_stock_name);
			viewHolder.stockItem = (TextView) convertView.findViewById(R.id.cp_add_stock_index);
			viewHolder.stockStatus = (TextView) convertView.findViewById(R.id.cp_add_stock_status);
			viewHolder.addButton = (ImageView) convertView.findViewById(R.id.btn_add_stock);
			viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_delete_stock);
			viewHolder.stockItem.setOnClickListener(viewHolder);
			viewHolder.stockName.setOnClickListener(viewHolder);
			viewHolder.addButton.setOnClickListener(viewHolder);
			viewHolder.deleteButton.setOnClickListener(viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		StockSeachResult data = (StockSeachResult) getItem(position);
		viewHolder.postion = position;
		viewHolder.stockName.setText(data.getItmeName());
		viewHolder.stockItem.setText(data.getIndex());
		// Status 1 shows the raising-limit label on a red background; every other status hides the
		// label.
		if(1==data.getStatus()){
			viewHolder.stockStatus.setVisibility(View.VISIBLE);
			viewHolder.stockStatus.setText(context.getResources().getString(R.string.cp_stock_raising_limit));
			viewHolder.stockStatus.setBackgroundResource(R.drawable.shape_rectangle_red);
		}else if(2==data.getStatus()){
			// status 2 shows no status label
			viewHolder.stockStatus.setVisibility(View.GONE);
		}else{
			viewHolder.stockStatus.setVisibility(View.GONE);
		}
		// A result already flagged as added, or picked here earlier, shows the delete button; any
		// other result shows the add button. Checking addedList keeps the picked state when a row
		// is recycled and bound again.
		if(data.isAdd()){
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
			viewHolder.addButton.setVisibility(View.GONE);
		}else{
			if(addedList.contains(data)){
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
				viewHolder.addButton.setVisibility(View.GONE);
			}else {
				viewHolder.deleteButton.setVisibility(View.GONE);
				viewHolder.addButton.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	public List<StockSeachResult> getAddedStock(){
		return addedList;
	}
	
	public void refresh(List<StockSeachResult> results){
		searchList.clear();
		searchList.addAll(results);
		notifyDataSetChanged();
	}
	
	public void add(StockSeachResult result){
		searchList.add(result);
		notifyDataSetChanged();
	}
	
	public void add(ArrayList<StockSeachResult> results){
		searchList.addAll(results);
		notifyDataSetChanged();
	}

	public class ViewHolder implements View.OnClickListener {
		TextView stockName;
		TextView stockItem;
		TextView stockStatus;
		ImageView addButton;
		ImageView deleteButton;
		int postion;

		@Override
		public void onClick(View v) {
			StockSeachResult c = (StockSeachResult) StockSearchListAdapter.this.getItem(postion);
			// Swaps the two buttons directly on the row and updates addedList without calling
			// notifyDataSetChanged. getView rebuilds the same state from addedList on later binds.
			if (v == addButton) {
				deleteButton.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.GONE);
				addedList.add(searchList.get(postion));
			}else if(v==deleteButton){
				deleteButton.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
				addedList.remove(searchList.get(postion));
			}else if(v==stockName||v==stockItem){
				Intent intent=new Intent(context,StockDetailActivity2.class);
				intent.putExtra("stockCode", c.getIndex());
				context.startActivity(intent);
			}
		}
		
	}

}
