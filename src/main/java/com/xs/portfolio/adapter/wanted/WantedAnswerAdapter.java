/*
 * Lists the answers to one wanted-stock question. Each row shows the answerer's avatar, loaded
 * through Volley with a small in-memory bitmap cache, plus the post time, the recommended stocks
 * parsed from the answer's JSON content, an optional reason and like/dislike counts. Rows are
 * recycled through the inner ViewHolder, which keeps its row's views and position. It also acts as
 * click listener for the like, dislike and adopt controls. Vote and adopt service callbacks change
 * the item in place and call notifyDataSetChanged, so getView redraws from the updated objects.
 * Once any answer is marked used, only that answer shows its award mark and adopt button.
 */
package com.xs.portfolio.adapter.wanted;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.RequriedStockAnswerListDTO;
import com.xs.portfolio.enums.EntityType;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.RequriedService;
import com.xs.portfolio.services.VoteService;
import com.xs.portfolio.ui.UserDetailsActivity;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.List;

public class WantedAnswerAdapter extends BaseAdapter {

	private BaseActivity mContext;
	List<RequriedStockAnswerListDTO> liData;
	private Long rstockqId;
	/**
	 * When no answer is adopted yet, this decides whether the adopt button is visible. It also
	 * makes the button clickable at all.
	 */
	private boolean canUseAnswer = false;
    private long userId;

	public WantedAnswerAdapter(BaseActivity context,List<RequriedStockAnswerListDTO> dataList, boolean canUseAnswer, Long rstockqId,long ownerId) {
        this.userId = ownerId;
		mContext = context;
        this.liData = dataList;
		this.canUseAnswer = canUseAnswer;
        // With the default sizeOf, LruCache counts entries, so at most 20 bitmaps are kept keyed
        // by URL before the least recently used is evicted.
        lruCache = new LruCache<String, Bitmap>(20);
        imageCache =  new ImageLoader.ImageCache() {


            public Bitmap getBitmap(String url) {
                return lruCache.get(url);
            }

            public void putBitmap(String url, Bitmap bitmap) {
                lruCache.put(url, bitmap);
            }
        };
        // The activity's application context must be an AppContext, or this cast throws.
        requestQueue = ((AppContext) mContext.getApplicationContext()).getRequestQueue();
        this.rstockqId=rstockqId;
		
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
	public boolean isEnabled(int position) {
		//去掉点击事件
		return false;
	}

	@Override
	public long getItemId(int position) {
		RequriedStockAnswerListDTO item;
		 // Returns the answer id, or 0 for a position outside the list.
		 return liData!=null&&liData.size()>0&&position<liData.size()&&position>-1?(item = (RequriedStockAnswerListDTO) liData.get(position)).getAnswerId():0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final RequriedStockAnswerListDTO item = (RequriedStockAnswerListDTO) getItem(position);
		final WantedAnswerAdapter.ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_recommend, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imgIcon = (NetworkImageView)convertView.findViewById(R.id.img_icon);
			// Attached once per inflated row; the click reads viewHolder.position at click time
			// rather than the position captured here.
			viewHolder.imgIcon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// the row may be recycled, so look up the item it currently shows
					RequriedStockAnswerListDTO shown = (RequriedStockAnswerListDTO) getItem(viewHolder.position);
					Intent intent = new Intent(mContext,UserDetailsActivity.class);
					intent.putExtra("userId",shown.getUserId());
					mContext.startActivity(intent);

				}
				});
			viewHolder.imgAward = (ImageView)convertView.findViewById(R.id.img_award);
			viewHolder.txvUserName = (TextView)convertView.findViewById(R.id.txv_user_name);
			viewHolder.txvTime = (TextView)convertView.findViewById(R.id.txv_time);
			viewHolder.txvReason = (TextView)convertView.findViewById(R.id.txv_reason);
			viewHolder.txvStock = (TextView)convertView.findViewById(R.id.txv_stock);
			viewHolder.btnApply = (Button)convertView.findViewById(R.id.btn_apply);
			viewHolder.LinearLayoutLike = (LinearLayout)convertView.findViewById(R.id.answer_like);
			viewHolder.LinearLayoutDislike = (LinearLayout)convertView.findViewById(R.id.answer_dislike);
			viewHolder.like = (TextView)convertView.findViewById(R.id.answer_like_txt);
			viewHolder.diskLike = (TextView)convertView.findViewById(R.id.answer_dislike_txt);
			viewHolder.btnApply.setOnClickListener(viewHolder);
			viewHolder.LinearLayoutLike.setOnClickListener(viewHolder);
			viewHolder.LinearLayoutDislike.setOnClickListener(viewHolder);
			// The whole row also goes to ViewHolder.onClick, which matches none of its three view
			// checks for the row itself, so only the item lookup runs.
			convertView.setOnClickListener(viewHolder);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.imgAward.setVisibility(item.isUsed()?View.VISIBLE:View.GONE);
		// A new ImageLoader is built on each bind, but all of them share imageCache, so a URL
		// loaded for one row is served from memory for the others.
		ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
		
		viewHolder.imgIcon.setImageUrl(item.getProfileImageUrl(), imageLoader);
		
		// Must be refreshed on every bind, since the ViewHolder listeners use it to find the item
		// the recycled row now shows.
		viewHolder.position = position;
		viewHolder.txvUserName.setText(item.getUserName());
		viewHolder.txvTime.setText(DateUtil.friendlyTime(DateUtil.toDateTime(item.getCreateDate())));
		viewHolder.txvStock.setText(getRecStock(item));
		viewHolder.btnApply.setText(item.isUsed()?"已采纳":"采纳?");
		viewHolder.btnApply.setBackgroundResource(item.isUsed()?R.drawable.blue_theme_button_bg_nor:R.drawable.blue2_theme_button_bg_nor);
		// The adopt button is clickable only for a viewer allowed to adopt answers.
		viewHolder.btnApply.setClickable(canUseAnswer?true:false);
		if(item.getReason() == null)
			viewHolder.txvReason.setVisibility(View.GONE);
		else{
            viewHolder.txvReason.setVisibility(View.VISIBLE);
            viewHolder.txvReason.setText(String.format("推票理由：%s", item.getReason()==null?"":item.getReason()));
        }
			
		// Nonzero counts are written as they are. A null or 0 count shows 0.
		if(item.getUpCount() != null && item.getUpCount() != 0)
			viewHolder.like.setText(item.getUpCount().toString());
		else
			viewHolder.like.setText("0");
		if(item.getDownCount() != null && item.getDownCount() != 0)
			viewHolder.diskLike.setText(item.getDownCount().toString());
		else
			viewHolder.diskLike.setText("0");
		
		//采纳的优先显示,有采纳了 就不显示采纳按钮
		boolean bCaiNa = false;
		// Scans the whole list on every bind to see whether any answer is already adopted; this
		// decides which buttons survive below.
		for(RequriedStockAnswerListDTO itr : liData){
			if(itr.isUsed()){
				bCaiNa = true;
				break;
			}
		}
		// Example: if the answer at index 3 is used, rows 0 to 2 hide both the award mark and the
		// adopt button, while row 3 shows both.
		if(bCaiNa){
			if(item.isUsed()){
				viewHolder.imgAward.setVisibility(View.VISIBLE);
				viewHolder.btnApply.setVisibility(View.VISIBLE);
			}else{
				viewHolder.imgAward.setVisibility(View.GONE);
				viewHolder.btnApply.setVisibility(View.GONE);
			}
		}else{
			// No adoption yet, so the button follows canUseAnswer alone.
			if(canUseAnswer){
				viewHolder.btnApply.setVisibility(View.VISIBLE);
			}else{				
				viewHolder.btnApply.setVisibility(View.GONE);	
			}
		}

		return convertView;
	}

	public String getRecStock(RequriedStockAnswerListDTO item)
	{
		// Content must be a JSON array of objects with "name" and "stockcode". Entries are written
		// as name(code), with a tab after even indexes and a newline after odd ones, giving two
		// per line. For example, three stocks A/1, B/2, C/3 give "A(1)\tB(2)\nC(3)\t".
		JSONArray arrReqStock = JSON.parseArray(item.getContent());
    	StringBuilder sb = new StringBuilder();
    	for(int i=0 ;i<arrReqStock.size();i++)
    	{
    		JSONObject obj = arrReqStock.getJSONObject(i);
    		String code = obj.getString("stockcode");
    		String name = obj.getString("name");
    		String text = String.format("%s(%s)", name,code);
    		sb.append(text);
    		if(i % 2 ==1)
    			sb.append("\n");
    		else
    			sb.append("\t");
    	}
    	    	
    	return sb.toString();
	}
	
	public class ViewHolder implements View.OnClickListener {
		
		int position;
		NetworkImageView imgIcon;//头像
		ImageView imgAward;//奖励标记
		TextView txvUserName;
		TextView txvTime;
		TextView txvReason;//捧场理由
		TextView txvStock;//股票
		Button btnApply;//选用
		LinearLayout LinearLayoutLike;//喜欢
		LinearLayout LinearLayoutDislike;//不喜欢
		TextView like;
		TextView diskLike;

		@Override
		public void onClick(View view) {
			// The voter is the signed-in user from CommonUtils, not the answer's author.
			long userId = CommonUtils.getUserId(mContext);
			final RequriedStockAnswerListDTO c = (RequriedStockAnswerListDTO) getItem(position);
			if(view == LinearLayoutLike){
				
				// On true the local up count is raised by one and the list redrawn without
				// refetching; false shows a toast saying the user already voted.
				VoteService.instance().up(mContext,c.getAnswerId(),EntityType.rstocka.name(),userId,new Function<Boolean>() {
					@Override
					public void apply(Boolean t) {
						if(t){
							c.setUpCount(c.getUpCount() + 1);
							notifyDataSetChanged();							
						}else{
							mContext.showConsistToast("已经点赞或者吐槽，无需再点");
						}
					}
				});
				
			}else if(view == LinearLayoutDislike){
				// Same flow as the like branch, applied to the down count.
				VoteService.instance().down(mContext,c.getAnswerId(),EntityType.rstocka.name(),userId,new Function<Boolean>() {
					@Override
					public void apply(Boolean t) {
						if(t){
							c.setDownCount(c.getDownCount() + 1);
							notifyDataSetChanged();							
						}else{
							mContext.showConsistToast("已经点赞或者吐槽，无需再点");
						}
					}
				});
				
			}else if(view == btnApply){
				
				
				// On success the answer is marked used locally. The redraw then hides the award
				// and adopt button on every other row.
				final Callback.StringCallback applyAnswerCallBack = new Callback.StringCallback(mContext){
					@Override
					protected void success(String response) {
						super.success(response);
						c.setUsed(true);
						notifyDataSetChanged();
					}
				};
				
				// rstockqId names the question whose answer is being adopted, alongside the chosen
				// answer's id.
				RequriedService.instance().applyAnswer(mContext, rstockqId, c.getAnswerId(), applyAnswerCallBack);
				
			}
			
		}
	}
}
