/*
 * Binds a list of recommendation answers to the rows of the list_my_recommend layout. Each row
 * shows a portfolio image and a user avatar loaded through Volley, the user and portfolio names, a
 * reason with a bold label, a relative creation time and the recommended stock names taken from
 * the answer's JSON content. Images go through the application's shared RequestQueue and an
 * in-memory LRU cache owned by this adapter. getView stores the row position in the recycled
 * ViewHolder, which also acts as the click listener and uses that position to open the user or
 * portfolio detail screen.
 */
package com.xs.portfolio.adapter.wanted;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.RequriedStockAnswerListDTO;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.UserDetailsActivity;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.util.StringUtils;

import java.util.List;

public class WantedRecommendAdapter extends BaseAdapter{
	/**
	 * Used to inflate rows, start activities and reach the application object; the constructor
	 * casts its application context to AppContext, so any other application type throws
	 * ClassCastException.
	 */
	private Context mContext;
	
	/**
	 * Backing list, used as given and never modified here, so the owner's changes appear after
	 * notifyDataSetChanged.
	 */
	List<RequriedStockAnswerListDTO> liData ;

	/**
	 * LruCache does not override sizeOf here, so each bitmap counts as 1 whatever its size: at
	 * most 20 bitmaps are kept, and the least recently used one is evicted first.
	 */
	final LruCache<String, Bitmap> lruCache ;
	/**
	 * Volley's cache interface over lruCache, shared by every ImageLoader built in getView so
	 * bitmaps outlive each loader.
	 */
	ImageLoader.ImageCache icache;
	RequestQueue requestQueue; 
	
	public WantedRecommendAdapter(Context context,List<RequriedStockAnswerListDTO> dataList)
	{
	    mContext = context;
	    liData = dataList;
	    lruCache= new LruCache<String, Bitmap>(20);
	    icache = new ImageLoader.ImageCache() {
            
            @Override
            public void putBitmap(String key, Bitmap value) {
                lruCache.put(key, value);
            }
            
            @Override
            public Bitmap getBitmap(String key) {
               return lruCache.get(key);
            }
        };
	    // Every image load in this list goes through the application's request queue.
	    requestQueue = ((AppContext) mContext.getApplicationContext()).getRequestQueue();  
	}
	
	@Override
	public int getCount() {
		return liData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for any position outside 0..size-1.
		if(liData!=null&&liData.size()>0&&position<liData.size()&&position>-1){
			return liData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
	    // Out-of-range positions yield 0; otherwise the id is the answer id, so it follows the
	    // item rather than its position.
	    long lgreturn = 0l;
        if(liData!=null&&liData.size()>0&&position<liData.size()&&position>-1){
            RequriedStockAnswerListDTO itemReq = liData.get(position);
            lgreturn = itemReq.getAnswerId();
        }
		
		return lgreturn;
	}
	/**
	 * Holds a row's child views so findViewById runs once per inflated row, and handles clicks on
	 * the avatar, the user name, the portfolio image, the portfolio name and the row root.
	 */
	class ViewHolder implements View.OnClickListener
	{
	    NetworkImageView imgPortfolio;
        
        TextView txvUserName;
        
        TextView txvPortName;
        
        TextView txvReason;
        
        TextView txvTime;
        
        TextView txvRecommend;
        
        NetworkImageView imgIcon;
        /**
         * Adapter position of the item currently bound to this holder, read by onClick.
         */
        int position ;       
        @Override
        public void onClick(View v) {
           // The item is looked up when the click happens, so it reflects the list contents at
           // that moment.
           RequriedStockAnswerListDTO itemReq = (RequriedStockAnswerListDTO) getItem(position);
              // Avatar or user name opens user details with the "userId" extra; portfolio image or
              // name opens portfolio details with "portfolio_id". Any other view, including the
              // row root, matches neither branch and nothing happens.
              if(v==imgIcon||v==txvUserName)
              {
                  Intent intent = new Intent(mContext, UserDetailsActivity.class);
                  intent.putExtra("userId", itemReq.getUserId());
                  mContext.startActivity(intent);
                  return;
              }
              
              if(v==imgPortfolio||v==txvPortName)
              {
                  Intent intent = new Intent(mContext, PortFolioDetailsActivity.class);
                  intent.putExtra("portfolio_id", itemReq.getPortfolioId());
                  mContext.startActivity(intent);
                  return;
              }
              
          
        }
    } 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// New rows are inflated once, with lookups and listeners wired a single time; recycled
		// rows reuse the holder kept in the view tag.
		if(convertView==null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.list_my_recommend,null);
			
			vh = new ViewHolder();
			vh.imgPortfolio = (NetworkImageView) convertView.findViewById(R.id.img_portfolio);
			vh.txvUserName = (TextView) convertView.findViewById(R.id.txv_user_name);
			vh.txvPortName = (TextView) convertView.findViewById(R.id.txv_port_name);
			vh.txvReason = (TextView) convertView.findViewById(R.id.txv_reason);
			vh.txvTime = (TextView) convertView.findViewById(R.id.txv_time);
			vh.txvRecommend = (TextView) convertView.findViewById(R.id.txv_recommend);
			vh.imgIcon = (NetworkImageView) convertView.findViewById(R.id.img_icon);
			vh.imgIcon.setOnClickListener(vh);
			vh.txvUserName.setOnClickListener(vh);
			vh.imgPortfolio.setOnClickListener(vh);
			vh.txvPortName.setOnClickListener(vh);
			// The row root is also registered, so its clicks reach onClick as well.
			convertView.setOnClickListener(vh);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		RequriedStockAnswerListDTO itemReq = (RequriedStockAnswerListDTO) getItem(position);
        // set image
		ImageLoader imageLoader = new ImageLoader(requestQueue,icache);
        // Setting a new URL on a recycled NetworkImageView replaces its earlier request, so the
        // row does not keep loading the previous item's image.
        vh.imgPortfolio.setImageUrl(itemReq.getPortfolioImageUrl(), imageLoader);
        vh.imgIcon.setImageUrl(itemReq.getProfileImageUrl(), imageLoader);
        // set name
        vh.txvUserName.setText(itemReq.getUserName());
        // recommend reason
        if(StringUtils.isBlank(itemReq.getReason()))
        {
            // Clearing the text stops a recycled row from keeping the previous item's reason.
            vh.txvReason.setText("");
        }
        else
        {
            SpannableStringBuilder builder = new SpannableStringBuilder("推荐理由：" + itemReq.getReason());
            StyleSpan span1 = new StyleSpan(android.graphics.Typeface.BOLD);
            // Bold covers only the label, from 0 to its length; the inclusive end would also
            // extend bold to text inserted right after the label, but the builder is not edited
            // afterwards.
            builder.setSpan(span1, 0, "推荐理由：".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            vh.txvReason.setText(builder);
        }
        // portfolio name
        vh.txvPortName.setText(itemReq.getPortfolioName());
        // recommend time
        vh.txvTime.setText(DateUtil.friendlyTime(DateUtil.toDateTime(itemReq.getCreateDate())));
        //recommend stock name
        vh.txvRecommend.setText(getRecStock(itemReq));
        // Must be set on every bind, recycled holders included, or clicks would open the item the
        // row showed before.
        vh.position = position;
		return convertView;
	}
	/**
	 * Parses the item's content as a JSON array and appends each object's "name" followed by a
	 * space. For example, [{"name":"A"},{"name":"B"}] gives "A B ", with a trailing space.
	 */
	public String getRecStock(RequriedStockAnswerListDTO item)
	{

        JSONArray arrReqStock = JSON.parseArray(item.getContent());
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<arrReqStock.size();i++){
            JSONObject objstock = arrReqStock.getJSONObject(i);

            String  recStockName = objstock.getString("name");
            sb.append(recStockName+" ");

        }
        return sb.toString();
	}
}
