/*
 * Shows one stock's quote, a script-drawn chart and a three-tab list (related portfolios, news,
 * announcements) in a single pull-to-refresh list whose first row is an inflated header. onCreate
 * normalises the stock code, wires the chart web views, buttons and quote fields found inside that
 * header, requests the quote, and only then builds the list adapter, which forwards every row call
 * to one of three DataBody stores chosen by the current type. The chart pages are drawn by
 * injecting javascript: URLs each time a page finishes loading, and the pages answer through
 * navigations that the web view clients decode. Those answers request landscape or portrait, and
 * onConfigurationChanged swaps the small header chart for the full-screen one and back.
 */
package com.xs.portfolio.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.CurrentPortfilioListAdapter;
import com.xs.portfolio.bean.CurrentPortfilio;
import com.xs.portfolio.bean.HomeFeed;
import com.xs.portfolio.bean.HomeFeedResultDTO;
import com.xs.portfolio.enums.EntityType;
import com.xs.portfolio.enums.StockInfoType;
import com.xs.portfolio.model.StockHeadInfoDTO;
import com.xs.portfolio.model.StockHeadInfoResultDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.reqfactory.StockRequestFactory;
import com.xs.portfolio.services.FollowService;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.services.StockInfoService;
import com.xs.portfolio.services.StockService;
import com.xs.portfolio.services.VoteService;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockDetailActivity2<Bitmap> extends BaseActivity {
	private static final String TAG = "StockDetailActivity";
	TextView txvCurrentPrice;
	TextView txvChangePercentage;
	TextView txvChangePrice;
	TextView txvUpdateTime;
	TextView txvOpenPrice;
	TextView txvClosePrice;
	TextView txvHighestPrice;
	TextView txvLowestPrice;
	TextView txvPeRatio;
	TextView txvVolume;
	TextView txvCapitalization;
	TextView txvPrice;
	
	/**
	 * Period the charts are drawn with; "1d" matches the hour button that initButton starts
	 * disabled, and the large chart's link handler overwrites it so the small chart redraws with
	 * the same period after returning to portrait.
	 */
	String chartShowingPeriod="1d";
	String chartSize="small";
	
	String chartSupportState;
	
	WebView webSmall;
	WebView webLarge;
	/**
	 * Local asset page loaded by both web views; every load ends in onPageFinished, which is where
	 * the drawChart call is injected.
	 */
	String chartHtml="file:///android_asset/klinehtmls/mobile-chart.html";

	Button btnHourKline;
	Button btnDayKline;
	Button btnWeekKline;
	Button btnMonthKline;
	
	Button btnRelatedportfolio;
	Button btnNews;
	Button btnAnnounce;
	
	TextView txvStockName;
	
	/**
	 * These values are also the indexes into CommonListAdapter's body array, so they must stay
	 * distinct and within 0..2.
	 */
	private static final int TYPE_PORTFILIO = 0;
	private static final int TYPE_NEWS = 1;
	private static final int TYPE_ANNOUNCE = 2;
	
	/**
	 * Passed to the chart script as st_color.
	 */
	String stockShowColor = "light";
	/**
	 * Fallback code used when the launching intent has no non-blank stockCode extra.
	 */
	String stockCode = "000023";
	/**
	 * Last quote received by loadData; stays null until the first successful response, which
	 * onLike checks and the follow callback relies on.
	 */
	StockHeadInfoDTO stockHeadInfoDTO;
	
	private LinearLayout mLayout_current_portfilio;
	private PullToRefreshListView lvPortlifio;
	
	private CommonListAdapter listAdapter;
	
	/**
	 * Each feed tab has its own paginator; its fetch callback advances the page index after every
	 * non-null result, so repeated pulls request successive pages.
	 */
	private Paginator annoucePaginator = new Paginator();
	private Paginator newsPaginator = new Paginator();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		annoucePaginator.setPageSize(30);
		newsPaginator.setPageSize(30);
		
		setContentView(R.layout.activity_stock_detail2);
		
		// Inflated before the init methods because initWebView, initButton and initTextView look
		// their views up inside this header; it is attached to the list only later, in initFrame.
		listHeaderView=LayoutInflater.from(this).inflate(R.layout.stock_detail_listheader, null);

		// 去掉 sh/sz 前缀
		String code = getIntent().getStringExtra("stockCode");
		if(StringUtils.isNotBlank(code)) {
			// Every occurrence of "sh" and "sz" is removed, not just a leading one: "SH600000"
			// lowercases to "sh600000" and ends as "600000".
			code=code.toLowerCase().replaceAll("sh", "").toLowerCase().replaceAll("sz","");
			stockCode=code;
		}
		// Order matters: the adapter is created in initFrame, so the first list fetch and
		// setListType come last, after the header views exist.
		initWebView();
		initButton();
		initTextView();
		loadData();
		initFrame();
	}
	
	/**
	 * Switches the visible tab: the adapter starts serving the chosen body, a first fetch runs
	 * only while that body is empty, otherwise the stored rows are just redrawn. Example: going
	 * back to portfolios after they loaded only calls notifyDataSetChanged.
	 */
	private void setListType(int type) {
		listAdapter.setDataType(type);
		if(type==TYPE_PORTFILIO) {
			if(listAdapter.getCount(TYPE_PORTFILIO)==0) {
				loadPortfilioData();
			} else {
				listAdapter.notifyDataSetChanged();
			}
		} else if(type==TYPE_NEWS) {
			if(listAdapter.getCount(TYPE_NEWS)==0) {
				loadNews();
			} else {
				listAdapter.notifyDataSetChanged();
			}
		} else if(type==TYPE_ANNOUNCE) {
			if(listAdapter.getCount(TYPE_ANNOUNCE)==0) {
				loadAnnounce();
			} else {
				listAdapter.notifyDataSetChanged();
			}
		}
		// Registered again on every switch; the listener reads the adapter's current type itself,
		// so one instance serves all three tabs.
		lvPortlifio.setOnRefreshListener(onRefresh);
	}
	
	private void initFrame() {
		mLayout_current_portfilio=(LinearLayout)findViewById(R.id.layout_current_protfilio);
		mLayout_current_portfilio.setVisibility(View.VISIBLE);
		TextView view=(TextView) findViewById(R.id.current_empty);
		lvPortlifio=(PullToRefreshListView)findViewById(R.id.listview_current_portfolio);
		
		findViewById(R.id.divider).setVisibility(View.GONE);
		// Pulling from the bottom end fires onRefresh, which the load methods treat as a request
		// for the next page and append to the current body.
		lvPortlifio.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		listAdapter=new CommonListAdapter(this);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		lvPortlifio.getRefreshableView().addHeaderView(listHeaderView);
		lvPortlifio.setAdapter(listAdapter);

		// Portfolios are the initial tab, matching btnRelatedportfolio starting disabled; this
		// triggers the first portfolio fetch.
		setListType(TYPE_PORTFILIO);
	}
	
	View listHeaderView;
	
	/**
	 * Loads the next page for whichever tab is showing; the fetch callbacks call onRefreshComplete
	 * to stop the indicator.
	 */
	PullToRefreshBase.OnRefreshListener<ListView> onRefresh=new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if(listAdapter.getDataType()==TYPE_PORTFILIO) loadPortfilioData();
			else if(listAdapter.getDataType()==TYPE_NEWS) loadNews();
			else if(listAdapter.getDataType()==TYPE_ANNOUNCE) loadAnnounce();
		}
	};
	
	/**
	 * Row store and row renderer for one tab; CommonListAdapter forwards its BaseAdapter calls to
	 * the body of the current type. getItemView receives the recycled view, but the bodies here
	 * build a new row each time.
	 */
	interface DataBody {
		void refresh(List list);
		void add(Object obj);
		void add(List list);
		int getCount();
		void clear();
		Object getItem(int position);
		View getItemView(int position, View convertView);
	}
	
	/**
	 * Announcement page callback: a non-null result advances the page index, appends the rows and
	 * ends the refresh indicator; a null result leaves the index, the rows and the indicator as
	 * they were.
	 */
	Function<HomeFeedResultDTO> annoucefun=new Function<HomeFeedResultDTO> () {
		@Override
		public void apply(HomeFeedResultDTO t) {
			if(t!=null) {
				annoucePaginator.setPageIndex(annoucePaginator.getPageIndex()+1);
				listAdapter.getDataBodyByType(TYPE_ANNOUNCE).add(t.getHomeFeedList());
				listAdapter.notifyDataSetChanged();
				lvPortlifio.onRefreshComplete();
				isShowDialog=true;
			}
		}
	};
	
	/**
	 * Same flow as annoucefun, for the news tab and its own paginator.
	 */
	Function<HomeFeedResultDTO> newsfun=new Function<HomeFeedResultDTO> () {
		@Override
		public void apply(HomeFeedResultDTO t) {
			if(t!=null) {
				newsPaginator.setPageIndex(newsPaginator.getPageIndex()+1);
				listAdapter.getDataBodyByType(TYPE_NEWS).add(t.getHomeFeedList());
				listAdapter.notifyDataSetChanged();
				lvPortlifio.onRefreshComplete();
				isShowDialog=true;
			}
		}
	};

	/**
	 * Rows of the related-portfolios tab as CurrentPortfilio items; clicks on a row follow or
	 * unfollow it, open the follow-buy dialog, or open the portfolio.
	 */
	class PortfilioBody implements DataBody {
		private List<CurrentPortfilio> lvPortlifioData = new ArrayList<CurrentPortfilio>();
		int maxValue=100000;
		int delValue=1000;
		
		BaseActivity context;
		List<CurrentPortfilio> list;
		LayoutInflater inflater;
		RequestQueue requestQueue;
		
		public PortfilioBody(Context context) {
			this.context=(BaseActivity) context;
			this.list=list;
			inflater=LayoutInflater.from(context);
			// Row pictures load through the application's shared queue, not the adapter's own
			// queue.
			requestQueue=((AppContext) this.context.getApplication()).getRequestQueue();
		}
		
		@Override
		public View getItemView(int position, View convertView) {
			// A fresh row and holder are built on every call, so the holder's position always
			// belongs to this row.
			View view=inflater.inflate(R.layout.current_portfolio_listitem, null);
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.followe_number=(TextView)view.findViewById(R.id.followe_number);
			viewHolder.bull=(TextView)view.findViewById(R.id.feel_good);
			viewHolder.bear=(TextView)view.findViewById(R.id.feel_bad);
			viewHolder.create_time=(TextView)view.findViewById(R.id.create_time);
			viewHolder.follower=view.findViewById(R.id.follow);
			viewHolder.follower_img=(ImageView)view.findViewById(R.id.follow_img);
			viewHolder.follower_text=(TextView)view.findViewById(R.id.follow_text);
			viewHolder.owner=(TextView)view.findViewById(R.id.owner_name);
			viewHolder.profitOfYear=(TextView)view.findViewById(R.id.profit_of_year_value);
			viewHolder.follower_buy=view.findViewById(R.id.follow_buy);
			viewHolder.follower_buy_img=(ImageView)view.findViewById(R.id.follow_buy_img);
			viewHolder.follower_buy_text=(TextView)view.findViewById(R.id.follow_buy_text);
			viewHolder.portfilioName=(TextView)view.findViewById(R.id.port_name);
			viewHolder.imgPic=(NetworkImageView) view.findViewById(R.id.portfolio_pic);
			// The holder listens for the follow control, the follow-buy control and the whole row;
			// onClick tells them apart by view identity.
			viewHolder.follower.setOnClickListener(viewHolder);
			viewHolder.follower_buy.setOnClickListener(viewHolder);
			view.setOnClickListener(viewHolder);
			view.setTag(viewHolder);
			CurrentPortfilio data=(CurrentPortfilio) getItem(position);
			String bull=context.getString(R.string.current_portfolio_think_bull_txt, data.getBullNumber());
			String bear=context.getString(R.string.current_portfolio_think_bear_txt, data.getBearNumber());
			viewHolder.position=position;
			viewHolder.bull.setText(bull);
			viewHolder.bear.setText(bear);
			viewHolder.create_time.setText(data.getCreateTime());
			viewHolder.followe_number.setText(data.getFollowerNumber()+"");
			viewHolder.owner.setText(data.getOwner());
			viewHolder.profitOfYear.setText(CommonUtils.transferFloatToPercent(data.getAnnualYield()));
			viewHolder.portfilioName.setText(data.getName());
			// Any non-zero follow type, including 2, shows the selected follow icon.
			if(data.getFollowType()!=0){
				viewHolder.follower_img.setImageResource(R.drawable.follow_button_sel);
			}else{
				viewHolder.follower_img.setImageResource(R.drawable.follow_button_nor);
			}
			if(!TextUtils.isEmpty(data.getHeadIcon())){
				ImageLoader imageLoader=ImageLoaderUtil.getPortImageLoader(requestQueue);  
				// Multiplying by gray darkens the network picture once it loads.
				viewHolder.imgPic.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				viewHolder.imgPic.setImageUrl(data.getHeadIcon(), imageLoader); 
			}

			return view;
		}

		@Override
		public void refresh(List list) {
			lvPortlifioData.clear();
			lvPortlifioData.addAll(list);
		}

		@Override
		public void add(Object obj) {
			// Objects of any other type are ignored.
			if(obj instanceof CurrentPortfilio) lvPortlifioData.add((CurrentPortfilio)obj);
		}

		@Override
		public void add(List list) {
			lvPortlifioData.addAll(list);
		}

		@Override
		public int getCount() {
			return lvPortlifioData.size();
		}

		@Override
		public Object getItem(int position) {
			return lvPortlifioData.get(position);
		}

		@Override
		public void clear() {
			lvPortlifioData.clear();
		}
		
		class ViewHolder implements View.OnClickListener {
			TextView followe_number;
			TextView bull;
			TextView bear;
			TextView create_time;
			TextView owner;
			TextView follower_text;
			View follower;
			ImageView follower_img;
			TextView profitOfYear;
			View follower_buy;
			ImageView follower_buy_img;
			TextView follower_buy_text;
			TextView portfilioName;
			NetworkImageView imgPic;
			int position;
			
			@Override
			public void onClick(View v) {
				// The item is looked up at click time through the stored position.
				final CurrentPortfilio c=(CurrentPortfilio) getItem(position);
				final long userId=CommonUtils.getUserId(context);
				if(v==follower_text || v==follower) {
					// A user id of 0 means no one is logged in, so the login screen opens instead.
					if(userId==0) {
						UIHelper.showActivityWithFinish(context, LoginActivity.class);
					} else {
						context.setListPostion(position);
						// On success the callback flips the follow state and adjusts the count:
						// type 0 with 5 followers becomes type 1 with 6, and type 1 with 6 becomes
						// type 0 with 5. A false result leaves the row unchanged.
						Function<Boolean> fun=new Function<Boolean>() {
							@Override
							public void apply(Boolean t) {
								if(t) {
									int followerType=c.getFollowType();
									if(followerType==0) {
										c.setFollowType(1);
										c.setFollowerNumber(c.getFollowerNumber()+1);
									} else if(followerType==1) {
										c.setFollowType(0);
										c.setFollowerNumber(c.getFollowerNumber()-1);
									}
									listAdapter.notifyDataSetChanged();
								}
							}
						};

						// Type 0 sends a follow request, type 1 a cancel request, and type 2 only
						// shows the follow-failed message.
						if(c.getFollowType()==0) {
							FollowService.instance().portfolio(context, CommonUtils.getUserId(context), c.getId(), 0.0, CommonUtils.getUserNickName(context), c.getName(), fun);
						} else if(c.getFollowType()==1) {
							FollowService.instance().cancelPortfolio(context, CommonUtils.getUserId(context), c.getId(), fun);
						} else if (c.getFollowType() == 2) {
							String error = context.getResources().getString(R.string.sl_follow_failed);
							context.showToastOnly(error);
						}
					}
				} else if(v==follower_buy_text || v==follower_buy) {
					if(userId==0) {
						UIHelper.showActivityWithFinish(context, LoginActivity.class);
					} else {
						// showDialog takes only an id, so the row position travels in the
						// activity's own intent extra "itempostion"; onCreateDialog reads it back,
						// using 0 when absent.
						context.getIntent().putExtra("itempostion", position);
						context.showDialog(0);
					}
				} else {
					// Any other click, including on the row itself, opens the portfolio details
					// with the whole item as the "portfolio" extra.
					Intent intent=new Intent(context, PortFolioDetailsActivity.class);
					intent.putExtra("portfolio", c);
					context.startActivity(intent);
				}
			}				
		}
	};
	
	/**
	 * Rows of the news tab, and through AnounceBody of the announcement tab, as HomeFeed items
	 * rendered with the home feed row layout and one builder per entity type.
	 */
	class NewsBody implements DataBody {
		private List<HomeFeed> annouceHomeFeedList = new ArrayList();
		
		private LayoutInflater listContainer;
		private BaseActivity mContext;
		
		public NewsBody(Context context) {
			mContext=(BaseActivity) context;
			listContainer=LayoutInflater.from(context);
		}
		
		@Override
		public View getItemView(int position, View convertView) {
			View view=listContainer.inflate(R.layout.home_list_item, null);
			ViewHolder holder=new ViewHolder();
			
			holder.homeHeadLayout=(LinearLayout) view.findViewById(R.id.home_text_content_layout);
			holder.homeHeadLayout.setOnClickListener(holder);
			holder.tuneLayout=(RelativeLayout) view.findViewById(R.id.home_portfolio_content_layout);
			holder.headFace=(NetworkImageView) view.findViewById(R.id.home_user_face);
			holder.headFace.setOnClickListener(holder);
			holder.portfolioFace=(NetworkImageView) view.findViewById(R.id.home_portfolio_pic);
			holder.portfolioFace.setOnClickListener(holder);
			holder.memberView=(ImageView) view.findViewById(R.id.member_level_view);
			holder.titleView=(TextView) view.findViewById(R.id.home_content_title);
			holder.nameView=(TextView) view.findViewById(R.id.home_user_name);
			holder.wrapContentView=(WordWrapView) view.findViewById(R.id.home_content_wrapview);
			holder.textContentView=(TextView) view.findViewById(R.id.home_content_text);
			holder.pubdate=(TextView) view.findViewById(R.id.public_moment);
			holder.pubSource=(TextView) view.findViewById(R.id.public_source);
			holder.tuneHistory=(TextView) view.findViewById(R.id.home_tune_ware);
			holder.like=(TextView) view.findViewById(R.id.like_txt);
			holder.dislike=(TextView) view.findViewById(R.id.dislike_txt);
			holder.layout_forward=(LinearLayout)view.findViewById(R.id.home_forward);
			holder.layout_like=(LinearLayout)view.findViewById(R.id.home_like);
			holder.layout_dislike=(LinearLayout)view.findViewById(R.id.home_dislike);
			holder.layout_forward.setOnClickListener(holder);
			holder.layout_like.setOnClickListener(holder);
			holder.layout_dislike.setOnClickListener(holder);
			
			view.setTag(holder);
			
			holder.position=position;
			HomeFeed data=(HomeFeed) this.getItem(position);
			holder.fId=data.getfId();
			holder.cId=data.getcId();
			String cType=data.getcType();
			// Only tbin and rstocka feeds carry a portfolio id in refId; otherwise pId stays 0,
			// which turns off the portfolio click in onClick.
			if(EntityType.tbin.name().equalsIgnoreCase(cType)
					|| EntityType.rstocka.name().equalsIgnoreCase(cType))
				holder.pId=data.getRefId();
			buildGeneralHeader(holder,data);
			
			// Enum values without a case here keep only the general header set above.
			EntityType type=EntityType.parse(data.getcType());
			switch(type) {
				case rstocka: buildRstockaView(holder,data); break;
				case rstockq: buildRstockqView(holder,data); break;
				case news: buildNewsView(holder,data); break;
				case report: buildReportView(holder,data); break;
				case announce: buildAnnounceView(holder,data); break;
				case twitter: buildTwitterView(holder,data); break;
				case finvest: buildFinvestView(holder,data); break;
				case comment: buildCommentView(holder,data); break;
				case follow: buildFollowView(holder,data); break;
				case tbin: buildTbinView(holder,data); break;
				default: break;
			}
			
			return view;
		}

		@Override
		public void refresh(List list) {
			annouceHomeFeedList.clear();
			annouceHomeFeedList.addAll(list);
		}

		@Override
		public void add(Object obj) {
			if(obj instanceof HomeFeed) annouceHomeFeedList.add((HomeFeed)obj);
		}

		@Override
		public void add(List list) {
			annouceHomeFeedList.addAll(list);
		}

		@Override
		public int getCount() {
			return annouceHomeFeedList.size();
		}

		@Override
		public Object getItem(int position) {
			return annouceHomeFeedList.get(position);
		}

		@Override
		public void clear() {
			annouceHomeFeedList.clear();
		}
		
		/**
		 * Text body used by most types: shows the text block, hides the tune block, loads the
		 * reference picture if any, and makes the text clickable only when the feed has a content
		 * URL; the click passes cId and cType to the details screen.
		 */
		private void buildgeneralContent(ViewHolder holder, final HomeFeed data) {
			holder.homeHeadLayout.setVisibility(View.VISIBLE);
			holder.tuneLayout.setVisibility(View.GONE);
			holder.textContentView.setText(data.getContent());
			
			if(!TextUtils.isEmpty(data.getRefUrl())) {
				holder.portfolioFace.setImageUrl(data.getRefUrl(), ImageLoaderUtil.getImageLoader());
			}

			if(!TextUtils.isEmpty(data.getcUrl())) {
				holder.textContentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(mContext,NewsDetailsActivity.class);
						intent.putExtra("news_id", data.getcId());
						intent.putExtra("news_type", data.getcType());
						mContext.startActivity(intent);
					}
				});
			}
		}

		/**
		 * Fields shared by every type: author name, relative time, source, a member badge when
		 * flevel is positive, and the like and dislike counts.
		 */
		private void buildGeneralHeader(ViewHolder holder, HomeFeed data) {
			holder.nameView.setText(data.getfName());
			Date dt = new Date(data.getTime());
			holder.pubdate.setText(DateUtil.friendlyTime(dt));
			holder.pubSource.setText(data.getSource());
			
			if(data.getFlevel()>0) {
				holder.memberView.setVisibility(View.VISIBLE);
			} else {
				holder.memberView.setVisibility(View.GONE);
			}
			holder.like.setText(Integer.toString(data.getLikeNumber()));
			holder.dislike.setText(Integer.toString(data.getDiskLikeNumber()));
		}
		
		/**
		 * Content is a JSON array of objects with "hangye" and "number"; each adds a tag and a
		 * count text, joined by ":" and closed with "。". Example: A with 3 and B with 5 give 求, A,
		 * 成分股  3 支, :, B, 成分股  5 支, 。.
		 */
		private void buildRstockqView(ViewHolder holder, HomeFeed data) {
			holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
			holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
			holder.homeHeadLayout.setVisibility(View.VISIBLE);
			holder.tuneLayout.setVisibility(View.GONE);
			holder.wrapContentView.setVisibility(View.VISIBLE);

			holder.wrapContentView.addTextStrings("求");
			
			JSONArray arrReqStock=JSON.parseArray(data.getContent());
			int size=arrReqStock.size();
			for(int i=0; i<size; i++) {
				JSONObject obj=arrReqStock.getJSONObject(i);
				String hangye=obj.get("hangye").toString();
				// The cast expects fastjson to have parsed number as an Integer.
				Integer number=(Integer)obj.get("number");
				holder.wrapContentView.addTypeStrings(hangye);
				holder.wrapContentView.addTextStrings(String.format("成分股  %d 支", number));
				holder.wrapContentView.addTextStrings((i==size-1)?"。":":");
			}
		}
		
		/**
		 * Builds a pick list in the tune block from a JSON array of name and stockcode: entries
		 * X/600000 and Y/000001 give "推票:", then "X(600000)" and "Y(000001)" on separate lines,
		 * with no trailing newline.
		 */
		private void buildRstockaView(ViewHolder holder, HomeFeed data) {
			holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
			holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
			holder.homeHeadLayout.setVisibility(View.GONE);
			holder.tuneLayout.setVisibility(View.VISIBLE);
			StringBuffer sb=new StringBuffer();
			sb.append("推票:\n");
			JSONArray arrReqStock=JSON.parseArray(data.getContent());
			int size=arrReqStock.size();
			for(int i=0; i<size; i++) {
				JSONObject obj=arrReqStock.getJSONObject(i);
				String name=obj.get("name").toString();
				String stockcode=obj.get("stockcode").toString();
				sb.append(name).append("(").append(stockcode).append(")");
				if(i!=size-1) sb.append("\n");
			}
			holder.tuneHistory.setText(sb.toString());
		}
		
		private void buildNewsView(ViewHolder holder, HomeFeed data) {
			// The title is shown only when it is non-blank.
			if(StringUtils.isBlank(data.getcTitle())) {
				holder.titleView.setVisibility(View.GONE);
			} else {
				holder.titleView.setText(data.getcTitle());			
				holder.titleView.setVisibility(View.VISIBLE);
			}
			holder.headFace.setDefaultImageResId(R.drawable.news_default);
			holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
			buildgeneralContent(holder, data);
		}
		
		private void buildReportView(ViewHolder holder, HomeFeed data) {
			holder.headFace.setDefaultImageResId(R.drawable.news_default);
			holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
			buildgeneralContent(holder, data);
		}
		
		private void buildAnnounceView(ViewHolder holder, HomeFeed data) {
			if(StringUtils.isBlank(data.getcTitle())) {
				holder.titleView.setVisibility(View.GONE);
			} else {
				holder.titleView.setText(data.getcTitle());			
				holder.titleView.setVisibility(View.VISIBLE);
			}
			holder.headFace.setDefaultImageResId(R.drawable.news_default);
			holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
			buildgeneralContent(holder, data);
		}
		
		private void buildTwitterView(ViewHolder holder, HomeFeed data) {
			holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
			holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
			buildgeneralContent(holder, data);
		}
		
		private void buildFinvestView(ViewHolder holder, HomeFeed data) {
			holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
			holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
			buildgeneralContent(holder, data);
		}		
		
		private void buildCommentView(ViewHolder holder, HomeFeed data) {
			holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
			holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
			buildgeneralContent(holder, data);
		}
		
		private void buildFollowView(ViewHolder holder, HomeFeed data) {
			holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
			holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
			buildgeneralContent(holder, data);
		}

		/**
		 * Shows the raw content text in the tune block instead of the text block.
		 */
		private void buildTbinView(ViewHolder holder, HomeFeed data) {
			holder.headFace.setDefaultImageResId(R.drawable.ico_user_avatar);
			holder.headFace.setImageUrl(data.getfUrl(), ImageLoaderUtil.getImageLoader());
			holder.homeHeadLayout.setVisibility(View.GONE);
			holder.tuneLayout.setVisibility(View.VISIBLE);
			holder.tuneHistory.setText(data.getContent());
		}
		
		class ViewHolder implements View.OnClickListener {
			long fId;	//用户Id
			long cId;
			long pId;   // 组合Id
			
			int position;	
			LinearLayout layout_forward;
			LinearLayout layout_like;
			LinearLayout layout_dislike;
			LinearLayout homeHeadLayout;
			WordWrapView wrapContentView;
			RelativeLayout tuneLayout;
			NetworkImageView headFace;
			NetworkImageView portfolioFace;
			ImageView memberView;
			TextView titleView;
			TextView textContentView;
			TextView nameView;
			TextView pubdate;
			TextView pubSource;
			TextView tuneHistory;
			TextView like;
			TextView dislike;
			TextView forward;
			
			@Override
			public void onClick(View v) {
				// Item, user and type are read at click time, and the vote callbacks update this
				// same HomeFeed object before redrawing.
				HomeFeed hf=(HomeFeed) getItem(position);
				long userId=CommonUtils.getUserId(mContext);
				String cType=hf.getcType();
				
				if(v==layout_forward){
					if(userId==0) {
						UIHelper.showActivityWithFinish(mContext, LoginActivity.class);
					} else {
						// Forward text joins the visible blocks in the order title, text, tag
						// view, tune text, with a newline only after a non-blank part. Example:
						// visible title T and text B give "T\nB"; only B gives "B".
						String forwardContent="";
						if(titleView.getVisibility()==View.VISIBLE)
							forwardContent=titleView.getText().toString();
						if(textContentView.getVisibility()==View.VISIBLE) {
							if(!StringUtils.isBlank(forwardContent))
								forwardContent+="\n"+textContentView.getText().toString();
							else
								forwardContent+=textContentView.getText().toString();
						}
						if(wrapContentView.getVisibility()==View.VISIBLE) {
							if(!StringUtils.isBlank(forwardContent))
								forwardContent+="\n"+wrapContentView.toString();
							else
								forwardContent+=wrapContentView.toString();
						}
						if(tuneHistory.getVisibility()==View.VISIBLE) {
							if(!StringUtils.isBlank(forwardContent))
								forwardContent+="\n"+tuneHistory.getText().toString();
							else
								forwardContent+=tuneHistory.getText().toString();
						}
						
						Intent intent=new Intent(mContext, AddCommentsActivity.class); 
						intent.putExtra("content", forwardContent);
						mContext.startActivity(intent);
					}
				}else if(v==layout_like){
					if(userId==0) {
						UIHelper.showActivityWithFinish(mContext, LoginActivity.class);		
					} else if(AuthorityUtil.getAuthorityValue(mContext, 1001)) {
						VoteService.instance().up(mContext, hf.getcId(), hf.getcType(), userId, new Function<Boolean>() {
							@Override
							public void apply(Boolean t) {
								if(t){
									// Success adds one to the local count and redraws; false shows
									// the already-voted message.
									hf.setLikeNumber(hf.getLikeNumber()+1);
									listAdapter.notifyDataSetChanged();
								}else{
									mContext.showConsistToast("已经点赞或者吐槽，无需再点");
								}
							}
						});
					}
				}else if(v==layout_dislike){
					if(userId==0) {
						UIHelper.showActivityWithFinish(mContext, LoginActivity.class);	
					} else {
						VoteService.instance().down(mContext, hf.getcId(), hf.getcType(), userId, new Function<Boolean>() {
							@Override
							public void apply(Boolean t) {
								if(t){
									hf.setDiskLikeNumber(hf.getDiskLikeNumber()+1);
									listAdapter.notifyDataSetChanged();
								}else{
									mContext.showConsistToast("已经点赞或者吐槽，无需再点");
								}	
							}
						});
					}
				}else if (v == headFace) {
					// News, announcement and report avatars open another instance of this screen
					// for the feed's code, or "000001" when it is blank; every other type opens
					// the author's profile by fId.
					if (EntityType.news.name().equalsIgnoreCase(cType)
							|| EntityType.announce.name()
									.equalsIgnoreCase(cType)
							|| EntityType.report.name().equalsIgnoreCase(cType)) {
						Intent intent = new Intent(mContext,
								StockDetailActivity2.class);
						String stockCode="000001";
						if(StringUtils.isNotBlank(hf.getfCode())) stockCode=hf.getfCode();
						intent.putExtra("stockCode", stockCode);
						mContext.startActivity(intent);

					} else {

						Intent intent = new Intent(mContext,
								UserDetailsActivity.class);
						intent.putExtra("userId", fId);
						mContext.startActivity(intent);
					}

				} else if((v == portfolioFace || v == homeHeadLayout) && pId!=0) {
					// The picture or text block opens the portfolio only when pId was set for tbin
					// or rstocka; otherwise the click does nothing.
					Intent intent=new Intent(mContext,PortFolioDetailsActivity.class);
					intent.putExtra("portfolio_id", pId);
					mContext.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * A separate class gives the announcement tab its own HomeFeed list while reusing all NewsBody
	 * rendering.
	 */
	class AnounceBody extends NewsBody {
		public AnounceBody(Context context) {
			super(context);
		}
	}
	
	/**
	 * Adapter whose rows come from one of three bodies indexed by the TYPE constants; dataType
	 * picks the body, so switching tabs keeps each tab's loaded rows.
	 */
	public class CommonListAdapter extends BaseAdapter {
		DataBody datas[]=new DataBody[3];
		
		Context context;
		RequestQueue requestQueue;

		private int dataType=0;
		
		public CommonListAdapter(BaseActivity context) {
			this.context=context;
			// The adapter owns this Volley queue, and onDestroy stops it.
			this.requestQueue=Volley.newRequestQueue(context);
			
			datas[TYPE_PORTFILIO]=new PortfilioBody(context);
			datas[TYPE_NEWS]=new NewsBody(context);
			datas[TYPE_ANNOUNCE]=new AnounceBody(context);
		}

		public void setDataType(int type) {
			dataType=type;
		}
		
		public int getDataType() {
			return dataType;
		}
		
		@Override
		public int getCount() {
			// Counts only the current tab; getCount(int) checks any tab without switching.
			return datas[dataType].getCount();
		}

		public int getCount(int type) {
			return datas[type].getCount();
		}
		
		public DataBody getDataBodyByType(int type){
			return datas[type];
		}
		
		public DataBody getCurrentDataBody() {
			return datas[dataType];
		}
		
		@Override
		public Object getItem(int position) {
			return datas[dataType].getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return datas[dataType].getItemView(position, convertView);
		}
	}
	
    /**
     * Chart period tabs: the clicked button is disabled to mark it selected and the other three
     * are re-enabled. Hour maps to "1d", day to "1day", week to "1week", month to "1month".
     */
    private View.OnClickListener tabButtonOnClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			if(v==btnHourKline) {
				btnDayKline.setEnabled(true);;
				btnWeekKline.setEnabled(true);;
				btnMonthKline.setEnabled(true);
				chartShowingPeriod="1d";
				// Only webSmall gets the change; the large view picks up chartShowingPeriod the
				// next time it loads and redraws.
				changePeriod(webSmall, chartShowingPeriod);
			} else if(v==btnDayKline) {
				btnHourKline.setEnabled(true);;
				btnWeekKline.setEnabled(true);;
				btnMonthKline.setEnabled(true);
				chartShowingPeriod="1day";
				changePeriod(webSmall, chartShowingPeriod);
			} else if(v==btnWeekKline) {
				btnHourKline.setEnabled(true);;
				btnDayKline.setEnabled(true);;
				btnMonthKline.setEnabled(true);
				chartShowingPeriod="1week";
				changePeriod(webSmall, chartShowingPeriod);
			} else if(v==btnMonthKline) {
				btnHourKline.setEnabled(true);
				btnDayKline.setEnabled(true);;
				btnWeekKline.setEnabled(true);;
				chartShowingPeriod="1month";
				changePeriod(webSmall, chartShowingPeriod);
			}
		}
    };
    
    /**
     * Same selection pattern for the list tabs; setListType then shows the stored rows or fetches
     * the first page.
     */
    private View.OnClickListener frameButtonOnClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			if(v==btnRelatedportfolio) {
				btnNews.setEnabled(true);
				btnAnnounce.setEnabled(true);
				setListType(TYPE_PORTFILIO);
			} else if(v==btnNews) {
				btnRelatedportfolio.setEnabled(true);
				btnAnnounce.setEnabled(true);
				setListType(TYPE_NEWS);
			} else if(v==btnAnnounce) {
				btnRelatedportfolio.setEnabled(true);
				btnNews.setEnabled(true);
				setListType(TYPE_ANNOUNCE);
			}
		}
    };
    
	/**
	 * Small chart view: the page signals through navigations, and a decoded URL equal to js:"big"
	 * requests landscape, which onConfigurationChanged turns into the full chart.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void initSmallWebView(WebView web)
	{
	    WebSettings ws = web.getSettings();  

		// Cache is cleared and turned off, so the chart page is not served from a cache.
		web.clearCache(true);

		// enable javascript
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);

	    web.setWebChromeClient(new WebChromeClient());  
	    web.requestFocus(View.FOCUS_DOWN);
	    web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Log.d(TAG, "shouldOverrideUrlLoading");
            	boolean flag=true;
    			try {
					// The URL is decoded as UTF-8 before comparing, so a percent-encoded form of
					// the signal matches too.
					String text=java.net.URLDecoder.decode(url, "utf-8");
					String format="js:\"%s\"";
					if(String.format(format, "big").equals(text)){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						// Any other URL loads into this same view and the method returns true, so
						// the small view keeps the navigation instead of handing it to the system.
						view.loadUrl(url);
					}
				} catch (UnsupportedEncodingException e) {
					flag=super.shouldOverrideUrlLoading(view, url);
				}
    			return flag;
            }
            
            @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            // Each finished load redraws, because a new page starts a new script state;
	            // drawChartJs(view) chooses "small" or "big" by which view this is.
	            drawChartJs(view);
	            Log.d(TAG, "onPageFinished");
	        }
	    });
	    web.loadUrl(chartHtml);
	}

	/**
	 * Large chart view: js:"close" requests portrait, and a period signal only updates
	 * chartShowingPeriod, which the small chart uses on its next draw. Other URLs fall back to
	 * WebViewClient's default handling.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void initLargeWebView(WebView web)
	{
	    WebSettings ws = web.getSettings();  

		web.clearCache(true);

		// enable javascript
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);

	    web.setWebChromeClient(new WebChromeClient());  
	    web.requestFocus(View.FOCUS_DOWN);
	    web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Log.d(TAG, "shouldOverrideUrlLoading");
            	boolean flag=true;
    			try {
					String text=java.net.URLDecoder.decode(url, "utf-8");
					String format="js:\"%s\"";
					if("js:\"close\"".equals(text)){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else if(String.format(format, "1d").equals(text)){
						chartShowingPeriod="1d";
					} else if(String.format(format, "5d").equals(text)){
						chartShowingPeriod="5d";
					} else if(String.format(format, "1day").equals(text)){
						chartShowingPeriod="1day";
					} else if(String.format(format, "1week").equals(text)){
						chartShowingPeriod="1week";
					} else if(String.format(format, "1month").equals(text)){
						chartShowingPeriod="1month";
					} else { 
						flag=super.shouldOverrideUrlLoading(view, url);
					}
				} catch (UnsupportedEncodingException e) {
					flag=super.shouldOverrideUrlLoading(view, url);
				}
    			return flag;
            }
            
            @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            drawChartJs(view);
	            Log.d(TAG, "onPageFinished");
	        }
	    });
	    web.loadUrl(chartHtml);
	}
	
	/**
	 * The small view lives in the list header and the large one in the activity layout; both start
	 * loading the chart page at once.
	 */
	private void initWebView() {
		webSmall=(WebView) listHeaderView.findViewById(R.id.web_small);
		initSmallWebView(webSmall);
		webLarge=(WebView) findViewById(R.id.web_large);
		initLargeWebView(webLarge);		
	}
	
	private void initButton() {
		btnHourKline=(Button) listHeaderView.findViewById(R.id.btn_hourKline);
		btnDayKline=(Button) listHeaderView.findViewById(R.id.btn_dayKline);
		btnWeekKline=(Button) listHeaderView.findViewById(R.id.btn_weekKline);
		btnMonthKline=(Button) listHeaderView.findViewById(R.id.btn_monthKline);
		
		// Hour is the initially selected period, matching chartShowingPeriod "1d".
		btnHourKline.setEnabled(false);
		
		btnRelatedportfolio=(Button) listHeaderView.findViewById(R.id.relatedportfolio_btn);
		btnNews=(Button) listHeaderView.findViewById(R.id.news_btn);
		btnAnnounce=(Button) listHeaderView.findViewById(R.id.announce_btn);
		
		// Portfolios are the initially selected list tab, matching initFrame's first setListType
		// call.
		btnRelatedportfolio.setEnabled(false);
		btnRelatedportfolio.setOnClickListener(frameButtonOnClick);
		btnNews.setOnClickListener(frameButtonOnClick);
		btnAnnounce.setOnClickListener(frameButtonOnClick);
		
		btnHourKline.setOnClickListener(tabButtonOnClick);
		btnDayKline.setOnClickListener(tabButtonOnClick);
		btnWeekKline.setOnClickListener(tabButtonOnClick);
		btnMonthKline.setOnClickListener(tabButtonOnClick);
	}
	
	private void initTextView() {
		txvCurrentPrice=(TextView) listHeaderView.findViewById(R.id.txv_current_price);
		txvChangePrice=(TextView) listHeaderView.findViewById(R.id.txv_change_price);
		txvChangePercentage=(TextView) listHeaderView.findViewById(R.id.txv_change_percentage);
		txvUpdateTime=(TextView) listHeaderView.findViewById(R.id.txv_update_time);
		txvOpenPrice=(TextView) listHeaderView.findViewById(R.id.txv_open_price);
		txvClosePrice=(TextView) listHeaderView.findViewById(R.id.txv_last_close);
		txvHighestPrice=(TextView) listHeaderView.findViewById(R.id.txv_highest_price);
		txvLowestPrice=(TextView) listHeaderView.findViewById(R.id.txv_lowest_price);
		txvPeRatio=(TextView) listHeaderView.findViewById(R.id.txv_pe_ratio);
		txvVolume=(TextView) listHeaderView.findViewById(R.id.txv_volume);
		txvPrice=(TextView) listHeaderView.findViewById(R.id.txv_price);
		txvCapitalization=(TextView) listHeaderView.findViewById(R.id.txv_capitalization);
		txvStockName=(TextView) findViewById(R.id.stock_name);
		// Follow icon from the activity layout; loadData and the follow callback swap its image.
		likeButton=(ImageButton) findViewById(R.id.like);
	}
	
	ImageButton likeButton;
	
	public void onClickBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the adapter's queue; the null check covers a destroy before initFrame ran.
		if(listAdapter!=null) listAdapter.requestQueue.stop();
		super.onDestroy();
	}
	
	private void loadData() {
		// The progress dialog is dismissed in the success callback; the error callback shows a
		// toast with the Volley message.
		showProgressDialog();
		
		StockRequestFactory.getInstance().createStockHeaderRequest(
			stockCode, CommonUtils.getUserId(this), this,
				new Response.Listener<StockHeadInfoResultDTO>() {
					@Override
					public void onResponse(StockHeadInfoResultDTO response) {
						dismissProgressDialog();
						
						// Only the first quote of the response is used.
						StockHeadInfoDTO stockHeader=response.getQuotes().get(0);
						stockHeadInfoDTO=stockHeader;
						txvCurrentPrice.setText(formatDouble(stockHeader.getCurrent()));
						txvChangePrice.setText(formatDouble(stockHeader.getChange()));
						txvChangePercentage.setText(formatDouble(stockHeader.getPercentage())+"%");
						Resources resource = getResources();
						ColorStateList cslGreen = resource.getColorStateList(R.color.default_light_green);
						ColorStateList cslRed=resource.getColorStateList(R.color.red);
						ColorStateList cslGray=resource.getColorStateList(R.color.gray);
						// A zero open price shows all three fields gray; otherwise a change of
						// zero or more is red with a "+" prefix, and a drop is green. Example:
						// change 0.15 and percentage 1.2 display "+0.15" and "+1.20%" in red;
						// change 0 shows "+0.00".
						if(stockHeader.getOpenPrice()==0) {
							txvCurrentPrice.setTextColor(cslGray);
							txvChangePrice.setTextColor(cslGray);
							txvChangePercentage.setTextColor(cslGray);
						} else if(stockHeader.getChange()>=0) {
							txvCurrentPrice.setTextColor(cslRed);
							txvChangePrice.setText("+"+txvChangePrice.getText());
							txvChangePrice.setTextColor(cslRed);
							txvChangePercentage.setText("+"+txvChangePercentage.getText());
							txvChangePercentage.setTextColor(cslRed);
						} else {
							txvCurrentPrice.setTextColor(cslGreen);
							txvChangePrice.setTextColor(cslGreen);
							txvChangePercentage.setTextColor(cslGreen);
						}

						txvUpdateTime.setText(formatTime(stockHeader.getTime()));
						txvOpenPrice.setText(formatDouble(stockHeader.getOpenPrice()));
						txvClosePrice.setText(formatDouble(stockHeader.getClosePrice()));
						txvHighestPrice.setText(formatDouble(stockHeader.getHighPrice()));
						txvLowestPrice.setText(formatDouble(stockHeader.getLowestPrice()));
						txvVolume.setText(formatVolume(stockHeader.getVolume()));
						txvPeRatio.setText(formatDouble(stockHeader.getPeRatio()));
						txvPrice.setText(formatDouble(stockHeader.getNetassets()));
						txvCapitalization.setText(formatVolume(stockHeader.getCapitalization()));
						txvStockName.setText(stockHeader.getName());
						
						// The server's follow flag picks the icon.
						if(stockHeadInfoDTO.isFollower()){
							likeButton.setImageResource(R.drawable.followed_button);
						}else {
							likeButton.setImageResource(R.drawable.head_protfolio_like);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToastOnly(error.getMessage());
					}
				});
	}
	
	public void onShare(View view) {
		ShareService.instance().shareStock(this, stockHeadInfoDTO);
	}

	public void onLike(View view) {
		// Ignored until a quote has loaded; a logged-out user goes to login; otherwise the current
		// follow flag decides between cancel and follow, and both report to fun.
		if(stockHeadInfoDTO==null) return;
		if(CommonUtils.getUserId(this)==0) {
			UIHelper.showActivityWithFinish(this, LoginActivity.class);
		} else {
			boolean follower=stockHeadInfoDTO.isFollower();
			if(follower) {
				FollowService.instance().cancelStock(this, CommonUtils.getUserId(StockDetailActivity2.this), 
						stockHeadInfoDTO.getStockId().longValue(), fun);
			} else {
				FollowService.instance().stock(this, CommonUtils.getUserId(StockDetailActivity2.this), 
						stockHeadInfoDTO.getStockId().longValue(), fun);
			}
		}		
	}
	
	/**
	 * On success flips the stored follow flag and the icon together; false leaves both as they
	 * are.
	 */
	Function<Boolean> fun=new Function<Boolean> () {
		@Override
		public void apply(Boolean t) {
			if(t) {
				boolean follower=stockHeadInfoDTO.isFollower();
				if(follower){
					stockHeadInfoDTO.setFollower(false);
					likeButton.setImageResource(R.drawable.head_protfolio_like);
				}else{
					stockHeadInfoDTO.setFollower(true);
					likeButton.setImageResource(R.drawable.followed_button);
				}				
			}
		}
	};
	
	/**
	 * Dialog 0 is the follow-buy dialog of the holder row stored under "itempostion". It is shown
	 * here and not kept, as MainActivity does for the curated list.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The row list comes straight from the portfolio body, so the dialog sees the same objects
		// the list shows. Returning null gives the activity nothing to manage, so every
		// showDialog(0) call reaches this method again.
		List<CurrentPortfilio> rows = ((PortfilioBody) listAdapter.getDataBodyByType(TYPE_PORTFILIO)).lvPortlifioData;
		new CurrentPortfilioListAdapter(this, rows).createFollowBuyDialog(getIntent().getIntExtra("itempostion", 0)).show();
		return null;
	}

	private void loadPortfilioData() {
		// The offset is the row count of the current tab. It matches the portfolio list only while
		// the adapter's type is TYPE_PORTFILIO, which holds for both callers. The result is always
		// added to the portfolio body.
		int start=listAdapter.getCount();
		// isShowDialog is cleared while a fetch is pending and set back when its callback runs.
		isShowDialog=false;
		// The callback also gets the start offset; received rows are appended, never replacing
		// earlier pages.
		StockService.instance().portfolios(this, stockCode, start, new StockService.PortfoliosListCallback<CurrentPortfilio>(this,start){
			@Override
			public void refresh(ArrayList<CurrentPortfilio> rs) {
				isShowDialog=true;
				listAdapter.getDataBodyByType(TYPE_PORTFILIO).add(rs);
				listAdapter.notifyDataSetChanged();
				lvPortlifio.onRefreshComplete();
			}
		});
	}
	
	private void loadAnnounce() {
		isShowDialog=false;
		// Criteria carry the stock code and the announcement type value; the paginator supplies
		// the page, and annoucefun advances it.
		StockInfoService.StockInfoCriteria criteria=new StockInfoService.StockInfoCriteria();
		criteria.code=stockCode;
		criteria.type=StockInfoType.announce.getValue();
		StockInfoService.instance().announce(this, criteria, annoucePaginator, annoucefun);
	}

	private void loadNews() {
		isShowDialog=false;
		// Same request shape with the news type value; newsfun advances newsPaginator.
		StockInfoService.StockInfoCriteria criteria=new StockInfoService.StockInfoCriteria();
		criteria.code=stockCode;
		criteria.type=StockInfoType.news.getValue();
		StockInfoService.instance().news(this, criteria, newsPaginator, newsfun);
	}
	
	/**
	 * 格式化时间
	 * @param time 日期
	 * @return 格式化后的日期字符串
	 */
	private String formatTime(String time) {
		// Date.parse reads the server's time string; the result is shown as month-day and time
		// after the "更新于：" label.
		Date date = new Date(Date.parse(time));
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		return "更新于："+sdf.format(date);
	}

	/**
	 * 格式化为保留两位小数, 为空时返回 "- -"
	 * @param val
	 * @return
	 */
	private String formatDouble(Double val) {
		// Example: 3.14159 gives "3.14"; null gives "- -".
		String str = "- -";
		if (val != null)
			str = String.format("%.2f", val);
		return str;
	}

	/**
	 * 量的单位转换
	 * 
	 * @param volume
	 * @return
	 */
	private String formatVolume(Double volume) {
		String vol;
		// Below 10000 the raw Double text is kept (9500.0 stays "9500.0"); below 100000000 it is
		// shown in 万 (123456.0 gives "12.35 万"); larger values in 亿 (250000000.0 gives "2.50 亿").
		// The value must not be null, since the comparison unboxes it.
		if (volume < 10000.0) {
			vol = volume.toString();
		} else if (volume < 100000000.0) {
			vol = String.format("%.2f", volume / 10000.0) + " 万";
		} else {
			vol = String.format("%.2f", volume / 100000000.0) + " 亿";
		}
		return vol;
	}

    private void changePeriod(WebView webView, String period){
    	// The period is escaped before it goes inside the JavaScript string literal.
    	String command=String.format("javascript:window.changePeriod(\"%s\");", escapeJsString(period));
    	webView.loadUrl(command);
    }
    
    private void drawChartJs(WebView webView){
		// The view decides the chart type: webSmall draws "small", any other view draws "big".
		if(webView.equals(webSmall)) drawChartJs(webView, stockCode, "small", chartShowingPeriod);
		else drawChartJs(webView, stockCode, "big", chartShowingPeriod);
    }
    
    private void drawChartJs(WebView webView, String period){
    	// Stores the period first so later redraws keep it.
    	chartShowingPeriod=period;
    	drawChartJs(webView);
    }
	/**
	 * 绘制股票图表
	 * @param webView 图表所在的WebView
	 * @param symbol 股票代码
	 * @param type big/small
	 * @param period 1d/5d/1day/1week/1month
	 */
	private void drawChartJs(WebView webView, String symbol, String type, String period) {
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		float density = getResources().getDisplayMetrics().density;
		
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		
		float height = (float)rect.height()/density;
		float width=(float)rect.width()/density;
			// stockShowColor is escaped and concatenated into the format pattern; this works
			// because escapeJsString outputs only letters, digits and backslash-u escapes, never a
			// percent sign. Example: symbol 600000, type small, period 1d give drawChart with
			// theme light, st_color light, symbol 600000, type small, period 1d.
			String command=String.format("javascript:window.drawChart({ theme: \"%s\", st_color: \""+escapeJsString(stockShowColor)+"\", symbol: \"%s\", type: \"%s\", period: \"%s\" });", "light",escapeJsString(symbol),escapeJsString(type),escapeJsString(period));
			Log.d(TAG, "draw chart command: "+command);
			webView.loadUrl(command);
	}

	/**
	 * 将字符串转义为可放入 JavaScript 双引号字符串中的内容
	 */
	private static String escapeJsString(String value) {
		// Keeps ASCII letters and digits and turns every other UTF-16 unit into a backslash-u
		// escape, so quotes, backslashes and line breaks can't end the literal. Example: "a-b"
		// becomes "a", the escape for 002d, then "b"; null becomes "null".
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(c);
			} else {
				// Padded to four lowercase hex digits; a surrogate pair becomes two escapes, which
				// JavaScript joins back into one character.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private boolean supportNewChart(){
		// True unless chartSupportState is exactly "old", so an unset null state counts as
		// supported.
		return !"old".equals(chartSupportState);
	}
	
	private void showFullChartView(){
		// INVISIBLE keeps the small view's space in the header; reloading chartHtml makes
		// onPageFinished redraw the large view with type "big".
		webSmall.setVisibility(View.INVISIBLE);
		webLarge.setVisibility(View.VISIBLE);
		webLarge.loadUrl(chartHtml);
	}

	private void disableShowFullChartView(){
		webSmall.setVisibility(View.VISIBLE);
		// GONE removes the large view from layout, and the small view reloads and redraws with the
		// current chartShowingPeriod.
		webLarge.setVisibility(View.GONE);
		webSmall.loadUrl(chartHtml);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Only landscape and portrait requests reach the framework; any other orientation value is
		// dropped.
		if(requestedOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			super.setRequestedOrientation(requestedOrientation);
		} else if(requestedOrientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation changes become the chart swap; the framework calls this instead of
		// restarting only for changes the activity declares it handles.
		switch(newConfig.orientation){
		case Configuration.ORIENTATION_LANDSCAPE:
			showFullChartView();
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			disableShowFullChartView();
			break;
		default:
			break;
		}
	}

}
