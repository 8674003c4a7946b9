/*
 * Lists wanted-stock questions, inflating a new row on every getView call and binding the asker's
 * avatar, name, portfolio name, time and answer count. It also fills a wrapping tag view from the
 * offered coin amount and the question's JSON content of industry and count pairs. Taps open user
 * details, portfolio details, a chat, or the question detail screen through getDetailClick.
 * getDetailClick tells that screen whether the signed-in user asked the question. Each bind also
 * requests the asker's details and switches the chat icon to online when the user is online.
 */
package com.xs.portfolio.adapter.wanted;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.RequriedStockQuestionListDTO;
import com.xs.portfolio.bean.UserDetails;
import com.xs.portfolio.initialize.LeanCloud;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.UserDetailsActivity;
import com.xs.portfolio.ui.WordWrapView;
import com.xs.portfolio.ui.wanted.WantedDetailActivity;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.web.Function;

import java.util.List;

public class WantedListAdapter extends BaseAdapter {

	private Context mContext;
	List<RequriedStockQuestionListDTO> liData;

	public WantedListAdapter(Context context, List<RequriedStockQuestionListDTO> dataList) {
		mContext = context;
		liData = dataList;
        // LruCache with default sizing holds up to 20 bitmaps keyed by URL, shared by all rows
        // through imageCache.
        lruCache = new LruCache<String, Bitmap>(20);
        imageCache =  new ImageLoader.ImageCache() {


            public Bitmap getBitmap(String url) {
                return lruCache.get(url);
            }

            public void putBitmap(String url, Bitmap bitmap) {
                lruCache.put(url, bitmap);
            }
        };
        requestQueue = ((AppContext) mContext.getApplicationContext()).getRequestQueue();
	}
	final LruCache<String, Bitmap> lruCache;
	ImageLoader.ImageCache imageCache ;
	 RequestQueue requestQueue;

	@Override
	public int getCount() {
		int size = liData.size();
		return size;
	}

	@Override
	public Object getItem(int position) {
		
		return liData!=null&&liData.size()>0&&position<liData.size()&&position>-1?liData.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		RequriedStockQuestionListDTO item;
		 // Returns the question's rstock id, or 0 for a position outside the list.
		 return liData!=null&&liData.size()>0&&position<liData.size()&&position>-1?(item = (RequriedStockQuestionListDTO) liData.get(position)).getRstockId():0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		// convertView is not reused, so every row is a fresh view and the async callback below
		// only ever updates the row it was made for.
		view = LayoutInflater.from(mContext).inflate(R.layout.list_wanted, null);

		final RequriedStockQuestionListDTO item = (RequriedStockQuestionListDTO) getItem(position);
		NetworkImageView imgIcon = (NetworkImageView) ViewHolder.get(view, R.id.img_icon);
		TextView txvUserName = (TextView) ViewHolder.get(view, R.id.txv_user_name);
		TextView txvPortName = (TextView) ViewHolder.get(view, R.id.txv_port_name);
		

		txvUserName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,UserDetailsActivity.class);
				intent.putExtra("userId",item.getUserId());
				mContext.startActivity(intent);

			}
			});
		txvPortName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PortFolioDetailsActivity.class);
	            intent.putExtra("portfolio_id",item.getPortfolioId());
	            mContext.startActivity(intent);

			}
			});


        final ImageView ivChatStatus=(ImageView)ViewHolder.get(view, R.id.img_chat_status);
        // mContext must be an Activity here, or the cast throws ClassCastException.
        UserService.instance().details((Activity) mContext, item.getUserId(), new Function<UserDetails>() {
            @Override
            public void apply(UserDetails t) {
                // Only the online case changes the icon; an offline or null result leaves the
                // layout's default image.
                if(t!=null&&t.isOnline()){
                    ivChatStatus.setImageResource(R.drawable.img_chat_online);
                }
            }
        });
        ivChatStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	LeanCloud.startConversation(mContext,item.getUserName(), item.getUserId(), item.getProfileImageUrl());
            }
        });
		TextView txvTime = (TextView) ViewHolder.get(view, R.id.txv_time);
		TextView txvAward = (TextView) ViewHolder.get(view, R.id.txv_award);
        Button btnAnswer = (Button) ViewHolder.get(view, R.id.btn_answer);
        
        btnAnswer.setOnClickListener(getDetailClick(item));
        Button btnAnswer2 = (Button) ViewHolder.get(view, R.id.btn_answer2);
        btnAnswer2.setOnClickListener(getDetailClick(item));
		
        imgIcon.setImageResource(R.drawable.head_default);
        // Each bind builds its own ImageLoader, but the shared imageCache lets repeated avatar
        // URLs come from memory.
        ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
    	imgIcon.setImageUrl(item.getProfileImageUrl(), imageLoader);
    	
    	imgIcon.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(mContext, UserDetailsActivity.class);
    			intent.putExtra("userId",item.getUserId());
    			mContext.startActivity(intent);
    		}
        	});
        txvUserName.setText(item.getUserName());
        txvPortName.setText(item.getPortfolioName());
		txvTime.setText(DateUtil.friendlyTime(item.getCreatedDate()));
		// "回答数" is three characters, so the span from index 3 to the end colors only the number;
		// for 12 answers the text is "回答数12" and "12" is blue.
		SpannableStringBuilder ss = new SpannableStringBuilder(String.format("回答数%d", item.getAnswerNumber()));
		ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.allblue)), 3, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 
		btnAnswer.setText(ss);
		

        WordWrapView wordwrapwiew=(WordWrapView)view.findViewById(R.id.wordwrapwiew);
        
        buildTypeTextView(wordwrapwiew, item);
        
		return view;
	}

	/**
	 * Both answer buttons share this listener. It sends the question id, the asker id and the
	 * already formatted creation time to the detail screen.
	 */
	public View.OnClickListener getDetailClick (final RequriedStockQuestionListDTO item)
	{
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WantedDetailActivity.class);
	            intent.putExtra("rstockId",item.getRstockId());
	            intent.putExtra("userId",item.getUserId());
	            long currentUserId = CommonUtils.getUserId(mContext);
	            // canUseAnswer is true only when the asker is the signed-in user, which lets the
	            // detail screen offer adoption.
	            boolean canUseAnswer = item.getUserId() == currentUserId ? true : false;
	            intent.putExtra("canUseAnswer", canUseAnswer);
	            intent.putExtra("createdtime", DateUtil.friendlyTime(item.getCreatedDate()));
	            mContext.startActivity(intent);		
			}
		};
	}

	private void buildTypeTextView(WordWrapView wordwrapwiew,RequriedStockQuestionListDTO item){
		// Starts from an empty tag view before adding tags.
		wordwrapwiew.removeAllViews();
		// A null or zero coin offer is shown as "0".
		if (item.getOfferCoinNumber() != null && item.getOfferCoinNumber() != 0) {
			wordwrapwiew.addTextStrings(item.getOfferCoinNumber().toString());
		} else {
			wordwrapwiew.addTextStrings("0");
		}
		wordwrapwiew.addTextStrings(" 求成分股 ");
		
		// With no content the tags stop after the coin and label, without the trailing "?".
		if(item.getContent()== null || item.getContent().isEmpty())
			return;
		
		try
		{
	    	JSONArray arrReqStock = JSON.parseArray(item.getContent());
	    	
	    	for(int i=0 ;i<arrReqStock.size();i++)
	    	{
	    		JSONObject obj = arrReqStock.getJSONObject(i);
	    		// Each entry needs "hangye" and an Integer "number". For
	    		// [{"hangye":"X","number":2}] the tags read coin, " 求成分股 ", X, " 2支", "?".
	    		String  hangye= obj.get("hangye").toString();
	    		Integer number = (Integer)obj.get("number");
	    		wordwrapwiew.addTypeStrings(hangye);
	    		wordwrapwiew.addTextStrings(String.format(" %d支",number));
	    	}
	    	wordwrapwiew.addTextStrings("?");
		}catch(Exception ex) 
		{
			// Any parse or cast failure is printed and swallowed, leaving the tags already added
			// in place without the final "?".
			ex.printStackTrace();
		}		
	}
}
