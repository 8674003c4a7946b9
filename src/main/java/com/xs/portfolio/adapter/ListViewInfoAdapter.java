/*
 * Binds SocialInfo items to rows of one shared layout that holds two sections, showing one section
 * and filling it based on the item's type. getView reuses convertView and the ViewHolder kept in
 * its tag, so each bind must rewrite everything it shows. Types 0, 2 and 4 use the general section
 * with a fixed face image, and type 1 uses the news section. Other types leave the row as it was
 * inflated or recycled.
 */
package com.xs.portfolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.SocialInfo;

import java.util.List;

public class ListViewInfoAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private Context mContext;
	private List<SocialInfo> listItems;
	
	
	public ListViewInfoAdapter(Context context,List<SocialInfo> data) {
		this.mContext = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0l;
	}
	
	@Override
	public int getItemViewType(int position) {
		SocialInfo f = (SocialInfo)this.getItem(position);
		return f.getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SocialInfo info = (SocialInfo)this.getItem(position);
		int type = info.getType();
		
		ViewHolder holder;
		// Inflating with the parent and attachToRoot false applies the parent's layout params
		// without adding the row to it.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.social_listitem, parent, false);
			
			holder.layoutOther = (LinearLayout)convertView.findViewById(R.id.other_layout);
			holder.layoutNews = (LinearLayout)convertView.findViewById(R.id.news_layout);
			
			holder.face = (ImageView)convertView.findViewById(R.id.listitem_userface);
			holder.title = (TextView)convertView.findViewById(R.id.listitem_title);
			holder.name = (TextView)convertView.findViewById(R.id.listitem_name);
			holder.subname = (TextView)convertView.findViewById(R.id.listitem_sub_name);
			holder.pubdate = (TextView)convertView.findViewById(R.id.listitem_other_pub_date);
			
			holder.newstitle = (TextView)convertView.findViewById(R.id.listitem_news_title);
			holder.newscontent = (TextView)convertView.findViewById(R.id.listitem_news_content);
			holder.newsdate = (TextView)convertView.findViewById(R.id.listitem_news_pub_date);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Each branch sets both sections' visibility because a recycled row may have shown the
		// other section for its previous item.
		switch (type) {
		case 0:
		case 2:
		case 4:
			holder.layoutOther.setVisibility(View.VISIBLE);
			holder.layoutNews.setVisibility(View.GONE);
			holder.face.setImageResource(R.drawable.widget_dface);
			holder.title.setText(info.getTitle());
			holder.name.setText(info.getName());
			holder.subname.setText(info.getSubname());
			holder.pubdate.setText(info.getPubDate());
			break;
		case 1:
			holder.layoutOther.setVisibility(View.GONE);
			holder.layoutNews.setVisibility(View.VISIBLE);
			holder.newstitle.setText(info.getNewsTitle());
			holder.newscontent.setText(info.getNewsContent());
			holder.newsdate.setText(info.getPubDate());
			break;
		default:
			break;
		}
		
		
		return convertView;
	}
	
	
	class ViewHolder{
		LinearLayout layoutOther;
		LinearLayout layoutNews;

		ImageView face;
		TextView title;
		TextView name;
		TextView subname;
		TextView pubdate;
		
		TextView newstitle;
		TextView newscontent;
		TextView newsdate;
	}
	
	
	class ViewHolderNews{
		ImageView face;
		TextView newsTitle;
		TextView newsContent;
		TextView pubdate;
	}
	
	class ViewHolderSocial{
		ImageView face;
		TextView username;
		TextView follow;
		TextView pubname;
		TextView pubdate;
	}
	
	class ViewHolderTransaction{
		ImageView face;
		TextView portfolio_name;
		TextView pubdate;
		TextView portfolio_item;
		TextView portfolio_ratio;
	}
	
	class ViewHolderSoTran{
		ImageView face;
		TextView username;
		TextView follow_or_buy;
		TextView portfolio_name;
		TextView pubdate;
	}
	
}
