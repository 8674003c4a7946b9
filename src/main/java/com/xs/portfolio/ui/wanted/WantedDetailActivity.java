/*
 * Shows one stock request, identified by the "rstockId" extra, together with a paged list of
 * answers, and lets the user reply by recommending stocks. onCreate builds the views, then asks
 * RequriedService for the request detail and the first page of answers. Those results land in
 * detailInfo and liData, which the header, vote bar and answer adapter read. Replying runs through
 * two stacked layers. The recommend layer replaces the answer list, and the search layer replaces
 * the main area. Picked stocks gather in a grouped chosen list, and submit turns that list into a
 * JSON answer. The back key closes the layers from the top down.
 */
package com.xs.portfolio.ui.wanted;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.RecommendStockListAdapter;
import com.xs.portfolio.adapter.StockSearchListAdapter;
import com.xs.portfolio.adapter.wanted.WantedAnswerAdapter;
import com.xs.portfolio.bean.CategoryStockData;
import com.xs.portfolio.bean.RequriedStockAnswerDTO;
import com.xs.portfolio.bean.RequriedStockAnswerListDTO;
import com.xs.portfolio.bean.RequriedStockQuestionDetailDTO;
import com.xs.portfolio.bean.StockItem;
import com.xs.portfolio.bean.StockSeachResult;
import com.xs.portfolio.enums.EntityType;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.services.FollowService;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.RequriedService;
import com.xs.portfolio.services.RequriedService.AnswerListCallback;
import com.xs.portfolio.services.RequriedService.DetailCallback;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.services.StockService;
import com.xs.portfolio.services.VoteService;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.StockDisplayActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.ui.WordWrapView;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WantedDetailActivity extends StockDisplayActivity {


	/**
	 * Read from the launching intent, defaulting to false. It is only passed to the answer
	 * adapter.
	 */
	private boolean canUseAnswer;
	
	/**
	 * Zero-based page index of the last requested answer page. loadListData resets it to 0, and
	 * each pull-up raises it by one.
	 */
	private Integer curPage;
	
	private WantedAnswerAdapter dataAdapter;
	
	/**
	 * The same list object the answer adapter was built with. It is cleared and appended in place
	 * and never replaced, so the adapter keeps seeing it.
	 */
	private List<RequriedStockAnswerListDTO> liData = new ArrayList<RequriedStockAnswerListDTO>();
	
	private final int DEFAULT_PAGE_SIZE = 10;

	Long portId;
	
	/**
	 * Group and child index of the chosen stock last long-pressed. The delete dialog reads them
	 * when it is built, when it is prepared and when it is confirmed.
	 */
	private int positionG;
	private int positionC;
	
	LinearLayout llMajor;
	LinearLayout llSearch;
	Button btnFakeSearchEditText;
	Button btnSubmitChoosed;
	Button btnStartChoose;
	LinearLayout llRecContent;
	EditText  edtSearchKey;
	ImageView btnClearSearch;
	ImageView btnFakeClearSearch;
	TextView btnFinish;
	TextView portNameTxv;
	
	ListView listSearchResult;
	ExpandableListView listChoosedResult;
	StockSearchListAdapter dataAdapterSearch;
	
	RecommendStockListAdapter dataAdapterChoose;
	
	/**
	 * Backing list for the search adapter, refilled on each non-empty search reply.
	 */
	List<StockSeachResult> liDataSearch = new ArrayList<StockSeachResult>();
	/**
	 * Backing list handed to the chosen-stock adapter when it is created. The submit button walks
	 * this list to build the answer content.
	 */
	List<CategoryStockData> liDataChoose = new ArrayList<CategoryStockData>();
	
	LinearLayout llFooterActionBar1;
	LinearLayout llFooterActionBar2;
	
	EditText edtReason;
	
	private static final int ID_DELETE_STOCK_DIALOG = 1;
	
	/**
	 * Id of the request shown here, taken from the intent (0 if absent). It is used for the
	 * detail, answer-list, follow and answer calls.
	 */
	Long rstockId;

	long userId;
	
	// 需求详情
	RequriedStockQuestionDetailDTO detailInfo;
	
	private PullToRefreshListView listAnswer;
	
	ImageLoader.ImageCache imageCache;
	
	RequestQueue requestQueue;

	ImageButton shareButton;

	RelativeLayout rlSearchTtheme;
	RelativeLayout rlUpper;
	LinearLayout llReqList;

	ImageButton likeButton;

	ImageView goportdetail;

	WordWrapView wordwrapwiew2;

	/**
	 * Time text passed in by the caller. It is shown in the header before, and instead of, any
	 * time from the detail.
	 */
	String createdTime;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wanted_detail);
		// Each extra falls back to 0, false or null when the caller did not set it.
		rstockId = getIntent().getLongExtra("rstockId", 0);
		canUseAnswer = getIntent().getBooleanExtra("canUseAnswer", false);
		userId = getIntent().getLongExtra("userId", 0);
		this.createdTime = getIntent().getStringExtra("createdtime");
		// initView must run before loadListData. loadListData notifies dataAdapter, which is only
		// created inside initList.
		initView();
		loadDetail();
		loadListData();
		// Created after the first resetAbstractInfo call. That first call finds detailInfo still
		// null, so it loads no portfolio image.
		requestQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts Volley's dispatchers, so image requests issued from this screen
		// do not keep running after it is gone.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	private void initView() {
		rlUpper = (RelativeLayout)findViewById(R.id.rl_upper);
		llMajor = (LinearLayout)findViewById(R.id.ll_major);
		llSearch = (LinearLayout)findViewById(R.id.ll_search);
		btnFinish = (TextView)findViewById(R.id.stock_add_finish);
		likeButton = (ImageButton)findViewById(R.id.portfolio_like);
		shareButton = (ImageButton)findViewById(R.id.portfolio_share);
		btnFakeSearchEditText = (Button)findViewById(R.id.btn_fake_search_key);
		goportdetail = (ImageView) findViewById(R.id.goportdetail);

		btnFakeSearchEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchGroups();
			}
			
		});
		
		// At this point detailInfo is null. The header therefore only gets its "- -" placeholders
		// and the bull/bear bar shows 0 and 0.
		initAbstract();
		initList();
		
		initRecommendGroup();
		
		
		
		btnFinish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					// Stocks marked in the current search adapter are copied into the chosen list.
					// If no search has produced an adapter yet, nothing is copied.
					List<StockSeachResult> stockSearchResultList;
					if (dataAdapterSearch == null) {
						stockSearchResultList = null;
					} else {
						stockSearchResultList = dataAdapterSearch.getAddedStock();
					}
					// The chosen-list adapter is created lazily over liDataChoose on first use,
					// whether that comes from here or from a tap on a search result.
					if (dataAdapterChoose == null) {
						resetChoosedList(liDataChoose);
					}
					if (stockSearchResultList != null) {
						for (StockSeachResult stockSeachResult : stockSearchResultList) {
							dataAdapterChoose.addChild(stockSeachResult);
						}
					}
					dataAdapterChoose.notifyDataSetChanged();
					// Closes the search layer but keeps the recommend layer open, so the user sees
					// the updated chosen list.
					hideSearchGroups();
					showSearchAndChooseGroups();
					// Collapsing and then expanding every group redraws the chosen list with all
					// groups open after children were added.
					collapseAllGroup();
					expandAllChild();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is ignored until the detail has arrived.
				if (detailInfo != null) {
					ShareService.instance().shareRequried(WantedDetailActivity.this, detailInfo);
				}
			}
		});
		// Opens the portfolio the request belongs to. It passes the portfolio id under the
		// "portfolio_id" extra.
		goportdetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(detailInfo != null){
					Intent intent = new Intent(WantedDetailActivity.this, PortFolioDetailsActivity.class);
					intent.putExtra("portfolio_id", detailInfo.getPortfolioId());
					startActivity(intent);
				}
			}
		});

		wordwrapwiew2 = (WordWrapView) findViewById(R.id.wordwrapwiew2);
	}

	/**
	 * Toggles following of this request. A user id of 0 counts as not logged in and leads to
	 * LoginActivity. Otherwise the current isFollower flag picks cancelRstock or rstock, and fun
	 * updates the state when the call reports success.
	 */
	public void onLike(View view){
		if(detailInfo!=null){
			if(CommonUtils.getUserId(this)==0){
				UIHelper.showActivityWithFinish(this,LoginActivity.class);
			}else {
				boolean follower = detailInfo.isFollower();
				if(follower){
					FollowService.instance().cancelRstock(this, CommonUtils.getUserId(this), rstockId, fun);
				}else {
					FollowService.instance().rstock(this, CommonUtils.getUserId(this), rstockId, fun);
				}
			}
		}
	}

	/**
	 * Puts share and favourite icons into the bar provided by StockDisplayActivity. The favourite
	 * click does nothing.
	 */
	private void initNavigationItem() {
		setRightButton("", R.drawable.ico_share,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareService.instance().shareRequried(WantedDetailActivity.this,detailInfo);
			}
		});
		setRightButton2("", R.drawable.ico_favorite,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	// 基本信息
	private void initAbstract() {
		resetAbstractInfo();
	}

	/**
	 * Result handler for both follow calls. On true it flips detailInfo's follower flag and swaps
	 * the like icon to match. On false nothing changes, so the icon keeps showing the old state.
	 */
	Function<Boolean> fun = new Function<Boolean>() {
		@Override
		public void apply(Boolean t) {
			if(t){
				boolean follower = detailInfo.isFollower();
				if(follower){
					detailInfo.setFollower(false) ;
					likeButton.setImageResource(R.drawable.head_protfolio_like);
				}else {
					detailInfo.setFollower(true) ;
					likeButton.setImageResource(R.drawable.followed_button);
				}
			}
		}
	};


	/**
	 * Resets the award, reply count and time to placeholders. It then fills everything it can from
	 * detailInfo, which is null on the first call from initView and set after loadDetail's
	 * callback. The bull/bear bar is refreshed last.
	 */
	private void resetAbstractInfo() {
		// 悬赏额
		TextView txvAward = (TextView) findViewById(R.id.txv_award);
		txvAward.setText("- -");
		// 回答数量
		TextView txvReplyCount = (TextView) findViewById(R.id.txv_reply_count);
		txvReplyCount.setText("- -");
		// 时间
		TextView txvTime = (TextView) findViewById(R.id.txv_time);
		// The caller's createdTime is the only time source here. The detail does not overwrite it.
		if (StringUtils.isNotBlank(createdTime)) {
			txvTime.setText(createdTime);
		} else {
			txvTime.setText("- -");
		}

		NetworkImageView imgPortPic= (NetworkImageView)findViewById(R.id.wantdetail_portfolio_pic);
		ImageLoader imageLoader = ImageLoaderUtil.getPortImageLoader(requestQueue);
		
		if (detailInfo != null) {
			
			// portId is only set here. The bull and bear buttons vote against it, so votes sent
			// before the detail arrives carry a null id.
			portId = detailInfo.getPortfolioId();
			
			txvAward.setText(detailInfo.getOfferCoinNumber().toString());
			txvReplyCount.setText(String.format("%d", detailInfo.getAnswerNumber()));

			// Content is parsed as a JSON array of objects, each with a "hangye" text and a
			// "number" count. The request sentence is built as the text "求", then for each object
			// a type tag plus "N 支", then a closing "?". For example, two entries give 求, tag, "3
			// 支", tag, "2 支", ?.
			Map<String,Integer> m = new HashMap<String, Integer>();
			wordwrapwiew2.addTextStrings("求");
			JSONArray arrReqStock = JSON.parseArray(detailInfo.getContent());
			for (int i = 0; i < arrReqStock.size(); i++) {
				JSONObject obj = arrReqStock.getJSONObject(i);
				String hangye =obj.get("hangye").toString();
				// The cast assumes fastjson returned the number as an Integer, which it does for
				// JSON integers within int range.
				Integer number = (Integer) obj.get("number");
				wordwrapwiew2.addTypeStrings(hangye);
				wordwrapwiew2.addTextStrings(String.format("%d 支", number));
			}

			wordwrapwiew2.addTextStrings("?");

			// The default head stays visible until the NetworkImageView finishes loading the URL
			// through the portfolio image loader.
			imgPortPic.setImageResource(R.drawable.default_portfolio_head);
			imgPortPic.setImageUrl(detailInfo.getPortfolioImageUrl(), imageLoader);
			
			TextView tevportfolioName=(TextView)findViewById(R.id.portfolio_name);
			if(StringUtils.isNotBlank(detailInfo.getPortfolioName())){
				tevportfolioName.setText(detailInfo.getPortfolioName()+"的求票");
			}
			
			if(detailInfo.isFollower()){
				likeButton.setImageResource(R.drawable.followed_button);
			}else{
				likeButton.setImageResource(R.drawable.head_protfolio_like);
			}
			
			String themes = detailInfo.getThemes();
			if (StringUtils.isNotBlank(themes)) {
				WordWrapView wordwrapview = (WordWrapView) findViewById(R.id.wordwrapwiew);
				// Themes are a comma-separated list, and blank pieces are skipped. For example,
				// "a,,b" adds the tags a and b.
				String[] typeArray = themes.split(",");
				for (String type : typeArray) {
					if (StringUtils.isNotBlank(type)) {
						wordwrapview.addTypeStrings(type);
					}
				}
			}
		}
		
		resetBullBearBar();
	}

	
	/**
	 * Builds a centred TextView sized for a table row: full width, height 25, weight 1 and margins
	 * of 3 on each side. It sets no text from its arguments.
	 */
	private TextView createReqTextView(Context ctx,String theme,Integer count) {
		TextView txvReqText = new TextView(ctx);
		LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, 25);
		lp.weight = 1.0f;
		lp.setMargins(3, 3, 3, 3);
		txvReqText.setLayoutParams(lp);
		txvReqText.setGravity(Gravity.CENTER);


		return txvReqText;
	}

	// 牛熊度
	private void resetBullBearBar() {
		final TextView bullTxt = (TextView) findViewById(R.id.portfolio_bull);
		final TextView bearTxt = (TextView) findViewById(R.id.portfolio_bear);
		
		// Both counts fall back to 0 while the detail is missing.
		Integer bull = detailInfo==null ? 0:detailInfo.getVotedBullcount();
		Integer bear = detailInfo!=null ? detailInfo.getVotedBearCount():0;
		
		bullTxt.setText(Integer.toString(bull));
		bearTxt.setText(Integer.toString(bear));
		
		final ProgressBar pb = (ProgressBar) findViewById(R.id.bull_bear_bar);
		// The bar shows the bull share of all votes. With max 100, bull 3 and bear 1, progress is
		// (int)(100 × 0.75) = 75. With both at 0, the float division gives NaN and the int cast
		// yields 0.
		int progress = (int) (pb.getMax() * ((float) bull/(bull+bear)));
		pb.setProgress(progress);
		
		TextView bullButton = (TextView) findViewById(R.id.bull_button);
		TextView bearButton = (TextView) findViewById(R.id.bear_button);
		
		bullButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A bull vote is only sent when AuthorityUtil grants permission 1001 for this
				// context.
				long userId = CommonUtils.getUserId(WantedDetailActivity.this);
				if(AuthorityUtil.getAuthorityValue(WantedDetailActivity.this,1001)){
					VoteService.instance().up(WantedDetailActivity.this, portId, EntityType.pfolio.name(), userId, new Function<Boolean>() {
						@Override
						public void apply(Boolean t) {
							if(t){
								// On success the counts are read back from the two TextViews, so
								// each one must still hold a plain integer. The bull count is
								// raised by one and the bar is recomputed with the same ratio as
								// above.
								bullTxt.setText(String.valueOf(Integer.parseInt(bullTxt.getText().toString())+1));
								int progress = (int) (pb.getMax() * ((float) Integer.parseInt(bullTxt.getText().toString())/(Integer.parseInt(bearTxt.getText().toString())+Integer.parseInt(bullTxt.getText().toString()))));
								pb.setProgress(progress);
							}else{
								// A false result is taken to mean the user has already voted bull
								// or bear on this portfolio.
								showConsistToast("已经点牛或者点熊，无需再点");
							}
						}});
				}
			}
		});
		
		bearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long userId = CommonUtils.getUserId(WantedDetailActivity.this);
				// The bear vote has no permission check. It otherwise mirrors the bull vote,
				// raising the bear count and recomputing the bar.
				VoteService.instance().down(WantedDetailActivity.this, portId, EntityType.pfolio.name(), userId, new Function<Boolean>() {
					@Override
					public void apply(Boolean t) {
						if(t){
							bearTxt.setText(String.valueOf(Integer.parseInt(bearTxt.getText().toString())+1));
							int progress = (int) (pb.getMax() * ((float) Integer.parseInt(bullTxt.getText().toString())/(Integer.parseInt(bearTxt.getText().toString())+Integer.parseInt(bullTxt.getText().toString()))));
							pb.setProgress(progress);
						}else{
							showConsistToast("已经点牛或者点熊，无需再点");
						}
					}});
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the top-most open layer first: search, then recommend, and only then the
		// activity. Any other key is not handled here, and the method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if (llSearch.getVisibility() == View.VISIBLE) {
				hideSearchGroups();
			} else if (llRecContent.getVisibility() == View.VISIBLE) {
				hideSearchAndChooseGroups();
			} else {
				finish();
			}
			
		}
		return false;
	}

	private void initList() {
		listAnswer = (PullToRefreshListView) findViewById(R.id.list_recommend);
		// BOTH enables pull-down refresh and pull-up paging. onDataArrived narrows this to
		// PULL_FROM_START once a short page shows there is nothing more to load.
		listAnswer.setMode(Mode.BOTH);
		listAnswer.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadListData();
			}

			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadListDataNextPage();
			}
		});

		// The adapter shares liData, so the list only needs notifyDataSetChanged after liData is
		// changed.
		dataAdapter = new WantedAnswerAdapter(this, liData, canUseAnswer, rstockId,userId);
		listAnswer.setAdapter(dataAdapter);
	}
	
	private void initRecommendGroup() {
		llRecContent = (LinearLayout)findViewById(R.id.ll_rec_content);
		
		btnStartChoose = (Button)findViewById(R.id.btn_start_recommend);
		btnStartChoose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSearchAndChooseGroups();
				collapseAllGroup();
				expandAllChild();
			}
		});;
		
		listSearchResult = (ListView)findViewById(R.id.list_search_result);
		
		listChoosedResult = (ExpandableListView)findViewById(R.id.list_choosed_stock);
		
		// Only child rows (stocks) open the delete dialog. For group rows the listener returns
		// false, so the list's normal group handling still runs.
		listChoosedResult.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = true;
				if (ExpandableListView.getPackedPositionType(id)== ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					ExpandableListView elv = (ExpandableListView) parent;
					// The flat row position is converted into group and child indexes. The dialog
					// later uses these to look up and delete the stock.
					long packedPos = elv.getExpandableListPosition(position);
					positionG = ExpandableListView.getPackedPositionGroup(packedPos);
					positionC = ExpandableListView.getPackedPositionChild(packedPos);	
					showDialog(ID_DELETE_STOCK_DIALOG);
				}else {
					result = false;
				}
				return result;
			}
		});
		
		llFooterActionBar1 = (LinearLayout)findViewById(R.id.ll_foot_actionbar1);
		llFooterActionBar2 = (LinearLayout)findViewById(R.id.ll_foot_actionbar2);
		
		edtReason = (EditText)findViewById(R.id.edt_reason);
		
		btnSubmitChoosed = (Button)findViewById(R.id.btn_submit);
		btnSubmitChoosed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one category must exist in liDataChoose. Categories whose stock lists
				// are empty add nothing to the content.
				if (liDataChoose.size()<1) {
					showToast("请选择推荐的股票");
				} else {
					final RequriedStockAnswerDTO dto = new RequriedStockAnswerDTO();
					dto.setUserId(CommonUtils.getUserId(WantedDetailActivity.this));
					dto.setQuestionid(rstockId);
					// Without the detail, the answer carries portfolio id 0 and null name and
					// image.
					dto.setPortfolioId(detailInfo==null?0:detailInfo.getPortfolioId());
					dto.setReason(edtReason.getText().toString().trim());
					dto.setPortfolioName(detailInfo==null?null:detailInfo.getPortfolioName());
					dto.setPortfolioImgUrl(detailInfo==null?null:detailInfo.getPortfolioImageUrl());
					List<Map<String,String>> liContent = new ArrayList<Map<String,String>>();
					// Each chosen stock becomes one map in the content JSON; an empty category
					// adds none.
					for (int i = 0; i < liDataChoose.size(); i++) {
						CategoryStockData categoryStockData = liDataChoose.get(i);
						if (categoryStockData.getStockList() != null && categoryStockData.getStockList().size()>0) {
							for (StockItem stockItem:categoryStockData.getStockList()) {
								Map<String,String> mapContent = new HashMap<String, String>();
								mapContent.put("name", stockItem.getItmeName());
								mapContent.put("stockcode", stockItem.getIndex());
								liContent.add(mapContent);
							}
						}
					}
					// The content is a JSON array of {"name", "stockcode"} objects, one per chosen
					// stock, in category order.
					String content = JSON.toJSONString(liContent);
					dto.setContent(content);
					RequriedService.instance().answer(WantedDetailActivity.this, dto, 
							new com.xs.portfolio.web.Callback<String>(WantedDetailActivity.this, String.class) {
						@Override
						public void success(String response) {
								// The server reply is expected to be the new answer id as decimal
								// text. Long.parseLong throws on anything else.
								showToast("推荐成功");
								hideSearchAndChooseGroups();
								
								RequriedStockAnswerListDTO answer = new RequriedStockAnswerListDTO();
								// The local copy uses the logged-in user's nickname and avatar
								// from AppContext. This lets it show at once without reloading the
								// list.
								AppContext appContext = (AppContext)getApplication();
								UserDTO userInfo = appContext.getmUserDTO();
								
								
								answer.setAnswerId(Long.parseLong(response));
								answer.setUserId(dto.getUserId());
								answer.setUserName(userInfo.getNickName());
								answer.setProfileImageUrl(userInfo.getAvatarUrl());
								answer.setReason(dto.getReason());
								answer.setContent(dto.getContent());
								answer.setPortfolioName(dto.getPortfolioName());
								answer.setPortfolioImageUrl(dto.getPortfolioImgUrl());
								answer.setCreateDate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm"));	
								answer.setUsed(false);
								
								// Inserting at index 0 puts the new answer at the top. No server
								// reload happens, and curPage is unchanged.
								liData.add(0, answer);
								dataAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		
		initSearchGroup();
		
		initChoosedStockGroup();
		
	}
	
	private void initSearchGroup() {
		btnFakeClearSearch = (ImageView) findViewById(R.id.btn_fake_clear_search);
		btnFakeClearSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the fake search button and the real search field are cleared. The field's
				// TextWatcher then hides the results, because the text is now empty.
				btnFakeSearchEditText.setText("");
				edtSearchKey.setText("");
			}
		});
		
		edtSearchKey = (EditText)findViewById(R.id.edt_search_key);
		edtSearchKey.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only the keyboard's search action is handled. It runs a search on the current
				// text and closes the keyboard, and other actions are left to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchStock(edtSearchKey.getText().toString());
					result = true;
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtSearchKey.getWindowToken(),0);
				}
				return result;
			}
		});
		
		btnClearSearch = (ImageView)findViewById(R.id.btn_clear_search);
		btnClearSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnFakeSearchEditText.setText("");
				edtSearchKey.setText("");
				displaySearchResult(false);
			}
		});
		
		edtSearchKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field has text. Whitespace-only text still
				// shows the button, but it hides the results instead of searching.
				if (s.length() == 0) {
					btnClearSearch.setVisibility(View.GONE);
				} else {
					btnClearSearch.setVisibility(View.VISIBLE);
				}
				if (s.toString().trim().length() == 0) {
					displaySearchResult(false);
				} else {
					// A search request is sent on every change to non-blank text.
					searchStock(s.toString());
				}
			}
		});
		
		listSearchResult.setOnItemClickListener(new OnItemClickListenerImpl());
	}
	
	private void initChoosedStockGroup() {}
	
	/**
	 * Search layer: the main area, like and share give way to the search area and the finish
	 * button.
	 */
	private void showSearchGroups() {
		llMajor.setVisibility(View.GONE);
		llSearch.setVisibility(View.VISIBLE);
		btnFinish.setVisibility(View.VISIBLE);
		likeButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
	}
	
	private void hideSearchGroups() {
		llMajor.setVisibility(View.VISIBLE);
		llSearch.setVisibility(View.GONE);
		likeButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		btnFinish.setVisibility(View.GONE);
		hideKeyBoard();
	}
	
	/**
	 * Recommend layer: the answer list and first footer give way to the chosen-stock area and the
	 * second footer, which holds reason and submit.
	 */
	private void showSearchAndChooseGroups() {
		listAnswer.setVisibility(View.GONE);
		llRecContent.setVisibility(View.VISIBLE);
		llFooterActionBar1.setVisibility(View.GONE);
		llFooterActionBar2.setVisibility(View.VISIBLE);
	}
	
	private void hideSearchAndChooseGroups() {
		listAnswer.setVisibility(View.VISIBLE);
		llRecContent.setVisibility(View.GONE);
		llFooterActionBar1.setVisibility(View.VISIBLE);
		llFooterActionBar2.setVisibility(View.GONE);
	}
	
	/**
	 * Hiding uses INVISIBLE, so the list keeps its space. An empty search reply uses GONE instead.
	 */
	private void displaySearchResult(boolean flag) {
		if (flag) {
			listSearchResult.setVisibility(View.VISIBLE);
		} else {
			listSearchResult.setVisibility(View.INVISIBLE);
		}
	}
	
	private void hideKeyBoard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtSearchKey.getWindowToken(), 0);
	}
	
	private void searchStock(String key){
		
		StockService.instance().search(WantedDetailActivity.this, key, new StockService.ListCallback(WantedDetailActivity.this) {
			@Override
			public void refresh(ArrayList<StockSeachResult> rs) {
				// A null or empty reply hides the list and leaves the old results and adapter in
				// place.
				if (rs == null || rs.size() == 0) {
					listSearchResult.setVisibility(View.GONE);
				} else {
					listSearchResult.setVisibility(View.VISIBLE);
					liDataSearch.clear();
					for (int x = 0; x < rs.size(); x++) {
						StockSeachResult stock = rs.get(x);
						liDataSearch.add(stock);
					}
					resetResultList(liDataSearch);
				}
			}
		});
	}
	
	private void resetResultList(List<StockSeachResult> rs){
		// A new search adapter is made for every result set. Stocks marked in the previous adapter
		// can no longer be reached through dataAdapterSearch when finish is pressed.
		dataAdapterSearch = new StockSearchListAdapter(this, rs);
		listSearchResult.setAdapter(dataAdapterSearch);
	}

	private void resetChoosedList(List<CategoryStockData> dataList) {
		dataAdapterChoose = new RecommendStockListAdapter(WantedDetailActivity.this, dataList);
		listChoosedResult.setAdapter(dataAdapterChoose);
	}

	
	private void loadDetail() {
		// When the detail arrives it replaces detailInfo and repaints the header, tags and vote
		// bar.
		RequriedService.instance().getWantedDetail(this, rstockId, CommonUtils.getUserId(this), new DetailCallback(this, null) {
			@Override
			public void onDataArrived(RequriedStockQuestionDetailDTO detail) {
				detailInfo = detail;
				resetAbstractInfo();
			}
		});
	}

	// 刷新
	private void loadListData() {
		// A refresh starts again at page 0. It empties the shared list, notifies the adapter and
		// restores both pull directions before loading.
		curPage = 0;
		liData.clear();
		dataAdapter.notifyDataSetChanged();
		listAnswer.setMode(Mode.BOTH);
		loadListDataByPage(curPage);
	}

	// 加载下一页
	private void loadListDataNextPage() {
		Integer curPage = this.curPage;
		// Moves to the next page before the request is sent. For example, after pages 0 and 1 the
		// next pull-up asks for page 2.
		this.curPage = this.curPage + 1;
		loadListDataByPage(this.curPage);
	}

	// 请求数据
	private void loadListDataByPage(Integer page) {
		// The progress dialog opened here is dismissed in onDataArrived once the page arrives.
		showProgressDialog();
		AnswerListCallback callBack = new AnswerListCallback(this, null) {
			@Override
			public void onDataArrived(ArrayList<RequriedStockAnswerListDTO> rs, Paginator paginator) {
				WantedDetailActivity.this.onDataArrived(rs);
			}
		};
		RequriedService.instance().getAnswerList(this, rstockId, page, DEFAULT_PAGE_SIZE, callBack);
	}

	private void onDataArrived(ArrayList<RequriedStockAnswerListDTO> rs) {
		// A page shorter than DEFAULT_PAGE_SIZE is taken as the last one. For example, 7 rows
		// switch the list to pull-down only. An exactly full last page leaves pull-up enabled, and
		// the next pull then returns an empty page.
		if (rs.size() < DEFAULT_PAGE_SIZE) {
			listAnswer.setMode(Mode.PULL_FROM_START);
		}
		dismissProgressDialog();
		this.liData.addAll(rs);
		dataAdapter.notifyDataSetChanged();
		// Ends the pull-to-refresh animation for both pull directions.
		listAnswer.onRefreshComplete();
	}

	private void setTextView(int id, String content) {
		TextView tx = (TextView) findViewById(id);
		// Blank or null content shows as an empty string.
		if (StringUtils.isBlank(content)) {
			tx.setText("");
		} else {
			tx.setText(content);
		}
	}

	
	private void expandAllChild() {
		if(dataAdapterChoose != null && listChoosedResult != null) {
			int count = dataAdapterChoose.getGroupCount();
			for (int i = 0; i<count; i++){
				listChoosedResult.expandGroup(i);
			}
		}
	}
	
	private void collapseAllGroup() {
		if(dataAdapterChoose != null && listChoosedResult != null) {
			int count = dataAdapterChoose.getGroupCount();
			for (int i = 0; i<count; i++){
				listChoosedResult.collapseGroup(i);
			}
		}
	}
	
	public void onClickBack(View view) {
		this.finish();
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) { 
		case ID_DELETE_STOCK_DIALOG:
			dialog = createDeleteDialog();
			break;
		}
		return dialog;
	}
	

	/**
	 * Uses the Holo light theme constructor above API level 10, and the plain builder on older
	 * versions.
	 */
	public Dialog createDeleteDialog() { 
        AlertDialog.Builder builder; 
        if (Build.VERSION.SDK_INT > 10) {
        	builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(this);
		}
        // The title uses the child at the positions held when the dialog is built or shown.
        StockItem s = (StockItem)dataAdapterChoose.getChild(positionG, positionC);
        builder.setMessage("确定删除股票:" + s.getItmeName())
        	   .setCancelable(true)
               .setPositiveButton("确定", new DialogInterface.OnClickListener() { 
                   public void onClick(DialogInterface dialog, int which) { 
                   	// Deletes the stock at the stored group and child indexes through the adapter.
                   	// It then collapses and expands every group to redraw the list.
                   	dataAdapterChoose.deleteChild(positionG, positionC, true);
        			collapseAllGroup();
        			expandAllChild();
                   } 
               }).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.cancel(); 
                   } 
               });
        AlertDialog alert = builder.create(); //获得AlertDialog对象
        return alert; 
		
	}
	
	/**
	 * Managed dialogs are built once and then reused. Resetting the message on every show keeps it
	 * in step with the row most recently long-pressed.
	 */
	@Override 
    protected void onPrepareDialog(int id, Dialog dialog) { 
        super.onPrepareDialog(id, dialog); 
        if (id == ID_DELETE_STOCK_DIALOG) {
        	StockItem s = (StockItem)dataAdapterChoose.getChild(positionG, positionC);
        	((AlertDialog) dialog).setMessage("确定删除股票:" + s.getItmeName());
        }
    }
	
	/**
	 * Handles taps on the search result list, reading the tapped item from the search adapter
	 * and adding it to the chosen list.
	 */
	private class OnItemClickListenerImpl implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped stock is read from the current search adapter, which matches the rows on
			// screen.
			StockSeachResult stockSearchResult = (StockSeachResult) dataAdapterSearch.getItem(position);
			// The first pick creates the chosen-list adapter over liDataChoose, the list the
			// submit button reads. Later picks are added and the adapter is notified.
			if (dataAdapterChoose == null) {
				resetChoosedList(liDataChoose);
				dataAdapterChoose.addChild(stockSearchResult);
			} else {
				dataAdapterChoose.addChild(stockSearchResult);
				dataAdapterChoose.notifyDataSetChanged();
			}
			// A single tap adds the stock and closes the search layer, leaving the recommend layer
			// showing.
			hideSearchGroups();
		}
	}

}
