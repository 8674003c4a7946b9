/*
 * Binds a list of HomeFeed items to home-screen rows and routes taps on those rows to other
 * screens or to vote requests. getView inflates a fresh row, fills a ViewHolder with its child
 * views, and fills the shared header through buildGeneralHeader. It then calls one build method
 * chosen by the feed's content type, and several of these end in buildgeneralContent, which sets
 * the body text and its tap target. The ViewHolder is also the click listener for the row's
 * header, avatar, portfolio image and action bar, and it reads the feed back by its stored
 * position, so the list must still hold that item when the tap arrives. Vote callbacks bump the
 * count on the HomeFeed itself and call notifyDataSetChanged to redraw.
 */
package com.xs.portfolio.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.HomeFeed;
import com.xs.portfolio.enums.EntityType;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.VoteService;
import com.xs.portfolio.ui.AddCommentsActivity;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.NewsDetailsActivity;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.StockDetailActivity2;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.ui.UserDetailsActivity;
import com.xs.portfolio.ui.WordWrapView;
import com.xs.portfolio.ui.wanted.WantedDetailActivity;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

import java.util.Date;
import java.util.List;

public class ListHomeAdapter extends BaseAdapter {
	
	private LayoutInflater listContainer;
	/**
	 * Kept as BaseActivity rather than a plain Context because vote callbacks call its
	 * showConsistToast; it is also the Context for every Intent and for the Button built in
	 * buildRstockqView.
	 */
	private BaseActivity mContext;
	/**
	 * The caller's list is stored by reference, so changes to it show on the next redraw; getCount
	 * calls size() on it, so it must not be null.
	 */
	private List<HomeFeed> listItems;
	
	
	public ListHomeAdapter(BaseActivity context,List<HomeFeed> data) {
		this.mContext = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
	}
	
	/**
	 * Only swaps the backing list and does not call notifyDataSetChanged, so the caller must do
	 * that for the list to redraw.
	 */
	public void setDataList(List<HomeFeed> data){
		this.listItems = data;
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
		// The position doubles as the id, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		HomeFeed f = (HomeFeed)this.getItem(position);
		return f.getFeedType();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		View convertView2 = listContainer.inflate(R.layout.home_list_item, null);
		
		// One holder per row; it keeps the row's views and ids for its own onClick.
		ViewHolder holder = new ViewHolder();
		
			holder.homeHeadLayout = (LinearLayout)convertView2.findViewById(R.id.home_text_content_layout);
			holder.homeHeadLayout.setOnClickListener(holder);
			holder.tuneLayout = (RelativeLayout)convertView2.findViewById(R.id.home_portfolio_content_layout);
			holder.home_content_view = (LinearLayout)convertView2.findViewById(R.id.home_content_view);
			holder.headFace = (NetworkImageView)convertView2.findViewById(R.id.home_user_face);
			holder.headFace.setOnClickListener(holder);
			holder.portfolioFace = (NetworkImageView)convertView2.findViewById(R.id.home_portfolio_pic);
			holder.portfolioFace.setOnClickListener(holder);
			holder.memberView = (ImageView)convertView2.findViewById(R.id.member_level_view);
			holder.titleView = (TextView)convertView2.findViewById(R.id.home_content_title);
			holder.nameView = (TextView)convertView2.findViewById(R.id.home_user_name);
			holder.wrapContentView = (WordWrapView)convertView2.findViewById(R.id.home_content_wrapview);
			
			holder.textContentView = (TextView)convertView2.findViewById(R.id.home_content_text);
			holder.pubdate = (TextView)convertView2.findViewById(R.id.public_moment);
			holder.pubSource = (TextView)convertView2.findViewById(R.id.public_source);
			holder.tuneHistory = (TextView)convertView2.findViewById(R.id.home_tune_ware);
			
			holder.like = (TextView)convertView2.findViewById(R.id.like_txt);
			holder.dislike = (TextView)convertView2.findViewById(R.id.dislike_txt);
			
			holder.layout_forward = (LinearLayout)convertView2.findViewById(R.id.home_forward);
			holder.layout_like = (LinearLayout)convertView2.findViewById(R.id.home_like);
			holder.layout_dislike = (LinearLayout)convertView2.findViewById(R.id.home_dislike);
			
			holder.layout_forward.setOnClickListener(holder);
			holder.layout_like.setOnClickListener(holder);
			holder.layout_dislike.setOnClickListener(holder);
			
		convertView2.setTag(holder);
		
		// position, fId and cId are copied onto the holder so click handlers can find the feed and
		// its ids after getView returns.
		holder.position = position;
		HomeFeed data = (HomeFeed)getItem(position);
		holder.fId = data.getfId();
		holder.cId = data.getcId();
		
		// Only tbin and rstocka feeds get a portfolio id from refId; for other types pId stays 0,
		// which onClick treats as nothing to open.
		String cType = data.getcType();
		boolean f1 = EntityType.tbin.name().equalsIgnoreCase(cType);
		boolean f2 = EntityType.rstocka.name().equalsIgnoreCase(cType);
		if(f1 || f2){
			holder.pId = data.getRefId();
		}
		
		// Header fields are the same for every type, so they are filled before the type switch.
		buildGeneralHeader(holder, data);
		
		// Types without a case below get only the header and the layout's default content.
		EntityType type = EntityType.parse(data.getcType());
		
		switch (type) {
		case rstocka:
			buildRstockaView(holder, data);
			break;
		case rstockq:
			buildRstockqView(holder, data);
			break;
		case news:
			buildNewsView(holder, data);
			break;
		case report:
			buildReportView(holder, data);
			break;
		case announce:
			buildAnnounceView(holder, data);
			break;
		case twitter:
			buildTwitterView(holder, data);
			break;
		case finvest:
			buildFinvestView(holder, data);
			break;
		case comment:
			buildCommentView(holder, data);
			break;
		case follow:
			buildFollowView(holder, data);
			break;
		case tbin:
			buildTbinView(holder, data);
			break;
		default:
			break;
		}
		
		return convertView2;
	}
	
	/**
	 * Shows the text body and hides the portfolio layout, then sets the body text. Twitter, news
	 * and announce feeds open NewsDetailsActivity with the content id, type and feed name. Other
	 * types open cUrl through ACTION_VIEW, and with no cUrl the text gets no click listener. This
	 * type match uses equals, so the stored type must be in the constants' exact case.
	 */
	private void buildgeneralContent(ViewHolder holder,final HomeFeed data){
		
		holder.homeHeadLayout.setVisibility(View.VISIBLE);
		holder.tuneLayout.setVisibility(View.GONE);
		
		holder.textContentView.setText(data.getContent());

		if(EntityType.twitter.name().equals(data.getcType()) || EntityType.news.name().equals(data.getcType()) || EntityType.announce.name().equals(data.getcType())){
			holder.textContentView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,NewsDetailsActivity.class);
					intent.putExtra("news_id", data.getcId());
					intent.putExtra("news_id", data.getcId());
					intent.putExtra("news_type", data.getcType());
					intent.putExtra("user_name", data.getfName());
					mContext.startActivity(intent);
				}
			});
		}else if(!TextUtils.isEmpty(data.getcUrl())){
			holder.textContentView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(data.getcUrl()));
					mContext.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * new Date reads getTime as epoch milliseconds, and DateUtil.friendlyTime formats it for
	 * display. The like and dislike counts are redrawn from the HomeFeed on every bind, which is
	 * how the vote callbacks' increments appear after notifyDataSetChanged.
	 */
	private void buildGeneralHeader(ViewHolder holder,HomeFeed data){
		holder.nameView.setText(data.getfName());
		Date dt = new Date(data.getTime());
		holder.pubdate.setText(DateUtil.friendlyTime(dt));
		holder.pubSource.setText(data.getSource());
		
		// The member badge shows only for a level above 0.
		if(data.getFlevel() > 0){
			holder.memberView.setVisibility(View.VISIBLE);
		}else {
			holder.memberView.setVisibility(View.GONE);
		}
		
		holder.like.setText(Integer.toString(data.getLikeNumber()));
		holder.dislike.setText(Integer.toString(data.getDiskLikeNumber()));
	}
	
	/**
	 * content must be a JSON array of objects that each have hangye and number; number is cast to
	 * Integer, so it must parse as an int.
	 */
	private void buildRstockqView(final ViewHolder holder,HomeFeed data){
		holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
		holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
		holder.homeHeadLayout.setVisibility(View.VISIBLE);
		holder.tuneLayout.setVisibility(View.GONE);
		holder.home_content_view.setVisibility(View.VISIBLE);
		
		holder.wrapContentView.addTextStrings("求");
		JSONArray arrReqStock = JSON.parseArray(data.getContent());
		int size = arrReqStock.size();
		// Each entry adds a type chip, then a count phrase, then a separator: a colon between
		// entries and a full stop after the last. Example: two entries give the lead text, chip1,
		// count1, a colon, chip2, count2 and a full stop. An empty array adds only the lead text.
		for(int i = 0;i < size; i++){
			JSONObject obj = arrReqStock.getJSONObject(i);
			String hangye = obj.get("hangye").toString();
			Integer number = (Integer)obj.get("number");
			
			holder.wrapContentView.addTypeStrings(hangye);
			holder.wrapContentView.addTextStrings(String.format("成分股  %d 支", number));
			String temp = (i == (size) - 1) ? "。" : ":";
			holder.wrapContentView.addTextStrings(temp);
		}
		
		//添加推股按钮
		final Button gotoDetail = new Button(mContext);
		gotoDetail.setBackgroundResource(R.drawable.btn_login);
		gotoDetail.setText(R.string.btn_text_rstocka);
		gotoDetail.setTextColor(mContext.getResources().getColor(R.color.white));
		gotoDetail.setPadding(10, 0, 10, 10);
		// A user id of 0 means logged out and leads to login. Otherwise the request detail opens
		// with the content id, and canUseAnswer is true only when the viewer is the feed's author
		// fId.
		gotoDetail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(CommonUtils.getUserId(mContext) == 0){
					UIHelper.showActivityWithFinish(mContext, LoginActivity.class);
				}else{
					Intent intent = new Intent(mContext,WantedDetailActivity.class);
					intent.putExtra("rstockId", holder.cId);
					intent.putExtra("canUseAnswer", holder.fId == CommonUtils.getUserId(mContext));
					mContext.startActivity(intent);
				}
			}
		});
		// Added after the text pieces, so it lays out after them inside the wrap view.
		holder.wrapContentView.addView(gotoDetail);
	}
	
	
	/**
	 * content must be a JSON array of stock objects that each have name and stockcode. Each
	 * becomes name(stockcode) on its own line under a fixed heading, with no newline after the
	 * last one. Example: stocks A/100 and B/200 give the heading, A(100), a newline and B(200).
	 */
	private void buildRstockaView(ViewHolder holder,HomeFeed data){
		holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
		holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
		holder.homeHeadLayout.setVisibility(View.GONE);
		holder.tuneLayout.setVisibility(View.VISIBLE);
		
		StringBuffer sb = new StringBuffer();
		sb.append("推票:\n");
		JSONArray arrReqStock = JSON.parseArray(data.getContent());
		int size = arrReqStock.size();
		for(int i = 0;i < size; i++){
			JSONObject obj = arrReqStock.getJSONObject(i);
			String name = obj.get("name").toString();
			String stockcode = obj.get("stockcode").toString();
			sb.append(name).append("(").append(stockcode).append(")");
			if(i != size - 1){
				sb.append("\n");
			}
		}
		holder.tuneHistory.setText(sb.toString());
		
		// The portfolio image loads only for a non-empty refUrl; otherwise it keeps the layout's
		// default image.
		if( !TextUtils.isEmpty(data.getRefUrl())){
			holder.portfolioFace.setImageUrl(data.getRefUrl(), ImageLoaderUtil.getImageLoader());
		}
	}
	
	/**
	 * A blank title hides the title row. News, announce and report feeds use the news placeholder
	 * avatar, while user-made feeds use the user avatar.
	 */
	private void buildNewsView(ViewHolder holder,HomeFeed data){
		if( StringUtils.isBlank(data.getcTitle())){
			holder.titleView.setVisibility(View.GONE);
		}else{
			holder.titleView.setText(data.getcTitle());
			holder.titleView.setVisibility(View.VISIBLE);
		}
		
		holder.headFace.setDefaultImageResId(R.drawable.news_default);
		holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
		buildgeneralContent(holder,data);
	}
	
	private void buildReportView(ViewHolder holder,HomeFeed data){
		holder.headFace.setDefaultImageResId(R.drawable.news_default);
		holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
		buildgeneralContent(holder,data);
	}
	
	private void buildAnnounceView(ViewHolder holder,HomeFeed data){
		if( StringUtils.isBlank(data.getcTitle())){
			holder.titleView.setVisibility(View.GONE);
		}else{
			holder.titleView.setText(data.getcTitle());
			holder.titleView.setVisibility(View.VISIBLE);
		}
		holder.headFace.setDefaultImageResId(R.drawable.news_default);
		holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
		buildgeneralContent(holder,data);
	}
	
	/**
	 * Twitter, finvest, comment and follow feeds differ only by type: each gets the user
	 * placeholder avatar and then the general text content.
	 */
	private void buildTwitterView(ViewHolder holder,HomeFeed data){
		holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
		holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
		buildgeneralContent(holder,data);
	}
	
	private void buildFinvestView(ViewHolder holder,HomeFeed data){
		holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
		holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
		buildgeneralContent(holder,data);
	}
	
	private void buildCommentView(ViewHolder holder,HomeFeed data){
		holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
		holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
		buildgeneralContent(holder,data);
	}
	
	private void buildFollowView(ViewHolder holder,HomeFeed data){
		holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
		holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
		buildgeneralContent(holder,data);
	}
	
	/**
	 * Like rstocka it shows the portfolio layout, but content is shown as plain text rather than
	 * parsed as JSON.
	 */
	private void buildTbinView(ViewHolder holder,HomeFeed data){
		holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
		holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
		holder.homeHeadLayout.setVisibility(View.GONE);
		holder.tuneLayout.setVisibility(View.VISIBLE);
		holder.tuneHistory.setText(data.getContent());
		if( !TextUtils.isEmpty(data.getRefUrl())){
			holder.portfolioFace.setImageUrl(data.getRefUrl(), ImageLoaderUtil.getImageLoader());
		}
	}
	
	/**
	 * Tells the clicked view apart by comparing it by identity with its own fields, so each
	 * listener set in getView must point at this same holder.
	 */
	class ViewHolder implements View.OnClickListener{
		long fId;
		long cId;
		long pId;
		LinearLayout homeHeadLayout;
		RelativeLayout tuneLayout;
		LinearLayout home_content_view;
		TextView textContentView;
		WordWrapView wrapContentView;
		NetworkImageView headFace;
		NetworkImageView portfolioFace;
		ImageView memberView;
		TextView nameView;
		TextView pubdate;
		TextView pubSource;
		
		TextView titleView;
		
		TextView tuneHistory;
		
		LinearLayout layout_forward;
		LinearLayout layout_like;
		LinearLayout layout_dislike;
		TextView forward;
		TextView like;
		TextView dislike;
		
		int position;
		@Override
		public void onClick(View v) {
			// The feed is looked up by position when the tap happens, so the vote callbacks change
			// the same HomeFeed object the list holds.
			final HomeFeed hf = (HomeFeed)getItem(position);
			
			// A user id of 0 counts as logged out for forward, like and dislike, while avatar and
			// portfolio taps work without login.
			long userId = CommonUtils.getUserId(mContext);
			String cType = hf.getcType();
			if(v == layout_forward){
				if(userId == 0){
					UIHelper.showActivityWithFinish(mContext, LoginActivity.class);
				}else{
					
					// Collects the visible parts in this order: title, body, wrap view, stock
					// list. A part gets a newline before it only when something non-blank is
					// already collected. Example: title T and body B both visible give T, a
					// newline, B; with the title hidden the result is just B.
					String forwardContent = "";
					
					if(titleView.getVisibility() == View.VISIBLE ){
						forwardContent = titleView.getText().toString();
					}
					if(textContentView.getVisibility() == View.VISIBLE ){
						if(!StringUtils.isBlank(forwardContent)){
							forwardContent += "\n" + textContentView.getText().toString();
						}else{
							forwardContent += textContentView.getText().toString();
						}
					}
					if(wrapContentView.getVisibility() == View.VISIBLE ){
						if(!StringUtils.isBlank(forwardContent)){
							// The wrap view's text comes from its toString.
							forwardContent += "\n" + wrapContentView.toString();
						}else{
							forwardContent += wrapContentView.toString();
						}	
					}
					if(tuneHistory.getVisibility() == View.VISIBLE ){
						if(!StringUtils.isBlank(forwardContent)){
							forwardContent += "\n" + tuneHistory.getText().toString();
						}else{
							forwardContent += tuneHistory.getText().toString();
						}
					}
					
					Intent intent = new Intent(mContext,AddCommentsActivity.class);
					intent.putExtra("content", forwardContent);
					mContext.startActivity(intent);
				}
				
			}else if(v == layout_like){
				if(userId == 0){
					UIHelper.showActivityWithFinish(mContext, LoginActivity.class);
				}else{
					// Liking also needs AuthorityUtil to grant 1002; without it the tap does
					// nothing, and dislike has no such check.
					if(AuthorityUtil.getAuthorityValue(mContext, 1002)){
						VoteService.instance().up(mContext, hf.getcId(), hf.getcType(), userId, new Function<Boolean>(){
							@Override
							public void apply(Boolean t) {
								// On true the local count goes up by one and the list redraws
								// without reloading. On false a toast says the user has already
								// voted.
								if(t){
									hf.setLikeNumber(hf.getLikeNumber() + 1);
									ListHomeAdapter.this.notifyDataSetChanged();
								}else{
									mContext.showConsistToast("已经点赞或者吐槽，无需再点");
								}
							}
						});
					}
				}
			}else if(v == layout_dislike){
				if(userId == 0){
					UIHelper.showActivityWithFinish(mContext, LoginActivity.class);
				}else{
					VoteService.instance().down(mContext, hf.getcId(), hf.getcType(), userId, new Function<Boolean>(){
						@Override
						public void apply(Boolean t) {
							if(t){
								hf.setDiskLikeNumber(hf.getDiskLikeNumber() + 1);
								ListHomeAdapter.this.notifyDataSetChanged();
							}else{
								mContext.showConsistToast("已经点赞或者吐槽，无需再点");
							}
						}
					});
				}
			}else if(v == headFace){
				// For news, announce and report feeds the avatar opens a stock detail page for
				// fCode, falling back to the fixed code when fCode is blank. For other types it
				// opens the author's page by fId.
				if(EntityType.news.name().equalsIgnoreCase(cType) 
						|| EntityType.announce.name().equalsIgnoreCase(cType) 
						|| EntityType.report.name().equalsIgnoreCase(cType)){
					Intent intent = new Intent(mContext,StockDetailActivity2.class);
					String stockCode = "000001";
					if(StringUtils.isNotBlank(hf.getfCode())){
						stockCode = hf.getfCode();
					}
					intent.putExtra("stockCode", stockCode);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext,UserDetailsActivity.class);
					intent.putExtra("userId", fId);
					mContext.startActivity(intent);
				}
			}else if(v == portfolioFace || v == homeHeadLayout){
				// pId is still 0 unless getView set it from refId for a tbin or rstocka feed; in
				// that case the tap is ignored.
				if(pId == 0L){
					return;
				}
				Intent intent = new Intent(mContext,PortFolioDetailsActivity.class);
				intent.putExtra("portfolio_id", pId);
				mContext.startActivity(intent);
			}
		}
	}
}
