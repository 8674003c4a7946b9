/*
 * Binds MasterData rankings to rows of the master_sum_profit_listitem layout. getView inflates a
 * row once and caches its child views in a ViewHolder kept as the view's tag. On every call it
 * rewrites the holder's fields from the item at that position. The holder is also the click
 * listener for the owner area, the name and the picture, and it starts a user or portfolio details
 * activity from the ids it was last bound with. refresh and the add methods change the list the
 * caller passed in, then notify the view.
 */
package com.xs.portfolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.MasterData;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.UserDetailsActivity;
import com.xs.portfolio.util.ImageLoaderUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MasterListAdapter extends BaseAdapter {
	/**
	 * Fallback pictures chosen by position while a head icon loads or when none is set; position
	 * 10 picks index 10 % 8 = 2, the third drawable.
	 */
	private static final int[] DEFAULT_PORTFOLIO_DRAWABLES = {
            R.drawable.default_portfolio_head_1, R.drawable.default_portfolio_head_2,
            R.drawable.default_portfolio_head_3, R.drawable.default_portfolio_head_4,
            R.drawable.default_portfolio_head_5, R.drawable.default_portfolio_head_6,
            R.drawable.default_portfolio_head_7, R.drawable.default_portfolio_head_8
    };
	Context context;
	/**
	 * This is the caller's list itself, not a copy: refresh and add change it in place, so the
	 * caller sees the same contents.
	 */
	List<MasterData> list;
	LayoutInflater inflater;
	public MasterListAdapter(Context context, List<MasterData> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * There is one holder per inflated row; rows are recycled, so getView overwrites userId and
	 * profileId each time and a click opens the item currently shown.
	 */
	public class ViewHolder implements View.OnClickListener{

		TextView rank;
		TextView name;
		View owner;
		TextView firstRow;
		TextView secRow;
		TextView thirdRow;
		ImageView badge;
		ImageButton goDetails;
		int postion;
		long userId;
		long profileId;
        NetworkImageView userFace;
		@Override
		public void onClick(View v) {
			if(v == owner){
				Intent intent = new Intent(context, UserDetailsActivity.class);
				intent.putExtra("userId", userId );
				context.startActivity(intent);
			}else if(v == userFace || v == name){
                Intent i = new Intent(context, PortFolioDetailsActivity.class);
				i.putExtra("portfolio_id", profileId);
				context.startActivity(i);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder  = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.master_sum_profit_listitem, null);
			holder = new ViewHolder();
			holder.rank = (TextView) convertView.findViewById(R.id.ml_rank);
			holder.name = (TextView) convertView.findViewById(R.id.ml_details_name);
			holder.name.setOnClickListener(holder);
			holder.owner = convertView.findViewById(R.id.ml_owner);
			holder.owner.setOnClickListener(holder);
			holder.firstRow = (TextView) convertView.findViewById(R.id.ml_owner_name);
			holder.secRow = (TextView) convertView.findViewById(R.id.ml_create_time);
			holder.thirdRow = (TextView) convertView.findViewById(R.id.ml_profit_value);
			holder.badge = (ImageView) convertView.findViewById(R.id.ml_portfolio_badge);
			holder.goDetails = (ImageButton) convertView.findViewById(R.id.ml_portfolio_go_detalis);
			holder.userFace = (NetworkImageView) convertView.findViewById(R.id.ml_portfolio_pic);
			holder.userFace.setOnClickListener(holder);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.postion = position;
		MasterData data = (MasterData) getItem(position);
		holder.rank.setText(Integer.toString(data.getIdx()));
		holder.name.setText(data.getName());
		holder.firstRow.setText(data.getOwner());
		holder.secRow.setText(data.getCreateTime());
		// Sum profit is read as a ratio where 1 means no change: 1.5 gives 50, 0.5 gives -50, and
		// 1.0 gives 0, which is not above zero and is coloured green.
		Double increasePercent = data.getmSumProfit()*100.0-100;
		// Shows up to three decimals and no trailing zeros, so 12.34567 shows as 12.346 and 25.0
		// as 25.
		DecimalFormat df = new DecimalFormat("0.###");
		holder.thirdRow.setText(df.format(increasePercent) + "%");
		holder.thirdRow.setTextColor(context.getResources().getColor(increasePercent>0? R.color.red : R.color.green));
		holder.goDetails.setTag(Integer.valueOf(position));
		holder.userId = data.getUserId();
		holder.profileId = data.getId();
		holder.userFace.setDefaultImageResId(DEFAULT_PORTFOLIO_DRAWABLES[position % DEFAULT_PORTFOLIO_DRAWABLES.length]);
        holder.userFace.setImageUrl(data.getHeadIcon(), ImageLoaderUtil.getImageLoader());

		// Items whose idx is below 4 get the coloured badge and all others the gray one; both
		// branches set an image, so a recycled row never keeps the previous badge.
		if(data.getIdx()<4){
			holder.badge.setImageResource(R.drawable.master_list_badge);
		}else{
			holder.badge.setImageResource(R.drawable.master_list_badge_gray);
		}
		return convertView;
	}
	/**
	 * Empties the list and copies newList in, then notifies the view so that getCount and getView
	 * read the new contents.
	 */
	public void refresh(List<MasterData> newList){
		list.clear();
		list.addAll(newList);
		notifyDataSetChanged();
	}
	
	public void add(MasterData item){
		list.add(item);
		notifyDataSetChanged();
	}
	public void add(ArrayList<MasterData> items){
		list.addAll(items);
		notifyDataSetChanged();
	}

}
