/*
 * Shows one portfolio's detail screen, with four switchable panels: holdings grouped by category,
 * a profit line chart, comments, and related feed items. onCreate works out which portfolio to
 * show from the launching intent, then builds each panel. Most panels fill themselves through
 * asynchronous service calls whose callbacks change the shared list fields in place and then
 * notify the adapters. The header is drawn by setGeneralData in two passes: the first pass fetches
 * base info, and its callback sets isDownLoaded and calls setGeneralData again to render. Edits
 * and stock adjustments come back through onActivityResult or onNewIntent; they replace or patch
 * mPfd, redraw, and ask the portfolio list fragments to reload.
 */
package com.xs.portfolio.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.MainActivity;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.CommentsListAdapter;
import com.xs.portfolio.adapter.GeneralPortfolioListAdapter;
import com.xs.portfolio.adapter.ListHomeAdapter;
import com.xs.portfolio.bean.CategoryStockData;
import com.xs.portfolio.bean.CommentsData;
import com.xs.portfolio.bean.HomeFeed;
import com.xs.portfolio.bean.HomeFeedResultDTO;
import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.bean.PortFolioBase;
import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.bean.StockItem;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.enums.EntityType;
import com.xs.portfolio.fragment.MasterListFragment;
import com.xs.portfolio.fragment.MyPortfolioFragment;
import com.xs.portfolio.fragment.SelectedListFragment;
import com.xs.portfolio.services.CommentService;
import com.xs.portfolio.services.FollowService;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.services.VoteService;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends StockDisplayActivity and is also the listener for the owner's edit popup menu, which
 * onMenuItemClick handles.
 */
public class PortFolioDetailsActivity extends StockDisplayActivity implements PopupMenu.OnMenuItemClickListener {

	/**
	 * Panel containers. changeDisplayFrame hides all four of them and then shows only the chosen
	 * one.
	 */
	private FrameLayout mLayout_comments;
	private LinearLayout mLayout_general;
	private LinearLayout mLayout_profit;
	private LinearLayout mLayout_related;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_NEWCOMMENT = 1000;
	private static final int REQUEST_CODE_EDIT = 1001;
	private static final int REQUEST_CODE_ADJUST = 1002;
	
	private RadioGroup btngComments;
	private RadioButton btnRelated;
	/**
	 * Which panel is showing: 1 general, 2 profit, 3 comments, 4 related. onStart reloads comments
	 * when it is 3.
	 */
	private int currentFrame = 1;
	private LineChart mChart;

	ImageButton btnFollowOrEdit;
	ImageButton btnFollowBuy;
	ImageButton btnShare;

	/**
	 * The one model that the header, vote, follow, share and chart code read. An edit result
	 * replaces it as a whole.
	 */
	private PortFolioDetails mPfd;

	private PullToRefreshExpandableListView lvGeneral;
	private PullToRefreshListView lvComments;
	private PullToRefreshListView lvRelated;

	/**
	 * Backing lists handed to the adapters below. Service callbacks change these same objects and
	 * then call notifyDataSetChanged.
	 */
	private List<CommentsData> lvCommentsData = new ArrayList<CommentsData>();
	private List<CategoryStockData> lvGeneralData = new ArrayList<CategoryStockData>();
	private List<HomeFeed> lvRelatedData = new ArrayList<HomeFeed>();

	private CommentsListAdapter lvCommentsAapter;
	private GeneralPortfolioListAdapter lvGeneralAapter;
	private ListHomeAdapter lvRelatedAapter;

	/**
	 * While false, setGeneralData only requests base info. The loadBaseInfo callback sets it to
	 * true, and setGeneralData then renders.
	 */
	boolean isDownLoaded =false;
	/**
	 * Starts true because initGeneralFrame always adds the cash footer. The loadStocks callback
	 * keeps it in step so the footer is never added twice.
	 */
	private boolean cashFooterAdded = true;
	/**
	 * Non-null when the launch passed a portfolio object. In that case the follower count, follow
	 * type, name and user id from launch are kept rather than overwritten by the server.
	 */
	PortFolioBase base;
	long pId = 0;
	/**
	 * Paging marker for the related feed. Null asks for the first page and makes the callback
	 * clear the list first.
	 */
	private Long rTime;
	/**
	 * Shared by comment searches; setCommentsData recomputes its page index before every request.
	 */
	private Paginator paginator = new Paginator();

	/**
	 * Set by setHeadButton when the portfolio's user id equals the current user's. It decides
	 * whether the head button opens the edit menu or follows.
	 */
	boolean isMyself = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Three launch forms are tried in order: a "portfolio" base object, a full "portdetail"
		// object when no id was passed, or a bare "portfolio_id".
		base = getIntent().getParcelableExtra("portfolio");
		Long passedPId = getIntent().getLongExtra("portfolio_id", 0L);

		mPfd = new PortFolioDetails();
		if (base != null) {
			mPfd.setUserId(base.getUserId());
			mPfd.setBase(base);
			pId = mPfd.getId();
		} else if (passedPId == null || passedPId == 0) {
			mPfd = (PortFolioDetails) getIntent().getParcelableExtra("portdetail");
			pId = mPfd.getId();
			base = mPfd;
		} else if (passedPId != null && passedPId != 0) {
			mPfd.setId(passedPId);
			pId = passedPId;
		}

		// The layout must exist before the frame initialisers run, because they and the later
		// callbacks look every view up by id.
		setContentView(R.layout.portfolio_details_page);

		setGeneralData();
		initFrame();
		initBottomGroupButton();
		setData();

		// For base launches the head buttons are drawn now from the launch follow type. Otherwise
		// setGeneralData draws them once the base info has arrived.
		if (base != null) {
			setHeadButton(base.getFollowType());
		}

		// The click reads mPfd when it happens, so it shares whatever model is current then,
		// including edits applied later.
		ImageButton btnShare = (ImageButton) findViewById(R.id.portfolio_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareService.instance().sharePortfolio(PortFolioDetailsActivity.this, mPfd);
			}
		});
	}

	/**
	 * Takes the edited portfolio returned under "portdetail" as both mPfd and base, redraws the
	 * header and asks the three list fragments to reload. Whether setGeneralData renders at once
	 * or fetches again depends on isDownLoaded at that moment.
	 */
	private void onEditDataResult(Intent intent) {
		if (intent == null ){
			return;
		}
		if (intent.hasExtra("portdetail")) {
			mPfd = (PortFolioDetails) intent.getParcelableExtra("portdetail");
			pId = mPfd.getId();
			base = mPfd;
			setGeneralData();
			MyPortfolioFragment.updateData();
			MasterListFragment.updateData();
			SelectedListFragment.updateData();
		}
	}
	
	/**
	 * Same handover as onEditDataResult, but it reloads the holdings list through setTuneWareData
	 * instead of the header, since an adjustment changes the stocks.
	 */
	private void onAjustDataResult(Intent intent) {
		if (intent == null ){
			return;
		}
		if (intent.hasExtra("portdetail")) {
			mPfd = (PortFolioDetails) intent.getParcelableExtra("portdetail");
			pId = mPfd.getId();
			base = mPfd;
			setTuneWareData();

			MyPortfolioFragment.updateData();
			MasterListFragment.updateData();
			SelectedListFragment.updateData();
		}
	}

	/**
	 * Picks up a portfolio left in AppContext by another screen. Only name, style, description,
	 * icon and themes are copied into the existing mPfd, so the profit, vote and follower figures
	 * stay. AppContext is then asked to clear it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		AppContext appContext = (AppContext) getApplication();
		NewPortfolioDTO data = appContext.getPortfolio();
		if (data != null) {
			mPfd.setName(data.getName());
			mPfd.setStyleDes(data.getStyleDes());
			mPfd.setpStyle(data.getpStyle());
			mPfd.setDescription(data.getDescription());
			mPfd.setHeadIcon(data.getHeadIcon());
			mPfd.setpThemeList(data.getpThemeList());
			pId = mPfd.getId();
			base = mPfd;
			setGeneralData();
			MainActivity.updateFragment();
			appContext.cleanPortFolio();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Coming back to the screen while comments are showing loads comments again. buildList
		// drops entries that are not newer than the last one held, so a repeat call adds no
		// duplicates.
		if (currentFrame == 3) {
			setCommentsData();
		}
	}

	@Override
	public boolean isRatioButtonClickable() {
		return true;
	}

	/**
	 * When CommonUtils.ISFAKE is set, mPfd is replaced with a fixed sample. This runs after
	 * setGeneralData has sent its request, so that request's callback later writes into this
	 * replacement through the field.
	 */
	private void setData() {
		if (CommonUtils.ISFAKE) {
			mPfd = new PortFolioDetails();
			mPfd.setBearNumber(20);
			mPfd.setBullNumber(100);
			mPfd.setName("费雷格木");
			mPfd.setCreateTime("2014-01-09");
			mPfd.setFollowerNumber(298);
			mPfd.setDescription("啥也不说，你懂的，除了大赚没别的----啥也不说，你懂的，除了大赚没别的----啥也不说，你懂的，除了大赚没别的---啥也不说，你懂的，除了大赚没别的");

			mPfd.setProfitDay(0.1282f);
			mPfd.setProfitRank(1123);
			mPfd.setProfitSum(0.314f);
			mPfd.setProfitValue(2860.00);
		}
	}

	/**
	 * The general and profit frames start their loads here (holdings and chart). Comments and
	 * related load only when their tab is chosen.
	 */
	private void initFrame() {
		initGeneralFrame();

		initCommentsFrame();

		initPorfitFrame();

		initRelatedFrame();
	}

	/**
	 * A pull calls setRelatedData with the current rTime, so it fetches the page after the last
	 * one. Only changeDisplayFrame resets rTime to null.
	 */
	private void initRelatedFrame() {
		mLayout_related = (LinearLayout) findViewById(R.id.layout_details_protfilio_related);

		lvRelated = (PullToRefreshListView) findViewById(R.id.listview_details_portfolio_related);
		lvRelatedAapter = new ListHomeAdapter(this, lvRelatedData);
		lvRelated.setAdapter(lvRelatedAapter);

		final TextView emptyView = (TextView) findViewById(R.id.related_empty);
		lvRelated.setEmptyView(emptyView);

		lvRelated.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				setRelatedData();
			}
		});
	}

	private void initGeneralFrame() {
		mLayout_general = (LinearLayout) findViewById(R.id.layout_portfolio_details_general);
		final TextView emptyView = (TextView) findViewById(R.id.protfolio_empty);

		lvGeneral = (PullToRefreshExpandableListView) findViewById(R.id.listview_portfolio_general);
		lvGeneralAapter = new GeneralPortfolioListAdapter(this, lvGeneralData);
		
		ExpandableListView exList = lvGeneral.getRefreshableView();
		// The footer is added before setAdapter because older Android list views reject
		// addFooterView after an adapter is set.
		exList.addFooterView(lvGeneralAapter.getFooterView()); // add footer for Cash.
		exList.setAdapter(lvGeneralAapter);
		exList.setChildDivider(getResources().getDrawable(R.drawable.shape_divider_line));
		exList.setEmptyView(emptyView);

		// Nothing has loaded yet, so this only covers groups the adapter reports now. Later data
		// changes call expandAllChild again.
		expandAllChild();
		exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			// Consuming group clicks keeps groups from collapsing, so together with expandAllChild
			// every group stays open.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		// Child rows consume their clicks too, so tapping a stock does nothing.
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) {
				return true;
			}
		});	
		setTuneWareData();
	}
	
	/**
	 * Expands every group currently in the adapter. Groups are collapsed by default in an
	 * ExpandableListView, so this must run after each data change.
	 */
	private void expandAllChild() {
		int count = lvGeneralAapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			lvGeneral.getRefreshableView().expandGroup(i);
		}
	}

	private void initPorfitFrame() {
		mLayout_profit = (LinearLayout) findViewById(R.id.layout_details_portfolio_porfit);
		initLineChart();
	}

	private void initCommentsFrame() {
		mLayout_comments = (FrameLayout) findViewById(R.id.layout_details_protfilio_comments);
		lvComments = (PullToRefreshListView) findViewById(R.id.listview_details_portfolio_comments);
		lvCommentsAapter = new CommentsListAdapter(this, lvCommentsData);
		lvComments.setAdapter(lvCommentsAapter);

		final TextView emptyView = (TextView) findViewById(R.id.comments_empty);
		lvComments.setEmptyView(emptyView);
	}

	/**
	 * Shows the vote counts and a bar filled to bull/(bull+bear) of its max. For example, 100
	 * bulls, 20 bears and max 100 gives 100/120 = 0.833, times 100 is 83.3, and the cast makes it
	 * 83. After a vote the live counts are read back from the TextViews, not from mPfd.
	 */
	private void initBullBearBar() {
		int bull = mPfd.getBullNumber();
		int bear = mPfd.getBearNumber();
		final TextView bullTxt = (TextView) findViewById(R.id.portfolio_bull);
		final TextView bearTxt = (TextView) findViewById(R.id.portfolio_bear);
		bullTxt.setText(Integer.toString(bull));
		bearTxt.setText(Integer.toString(bear));

		final ProgressBar pb = (ProgressBar) findViewById(R.id.bull_bear_bar);
		int progress = (int) (pb.getMax() * ((float) bull / (bull + bear)));
		pb.setProgress(progress);

		TextView bullButton = (TextView) findViewById(R.id.bull_button);
		TextView bearButton = (TextView) findViewById(R.id.bear_button);
		bullButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long userId = CommonUtils.getUserId(PortFolioDetailsActivity.this);
				// The bull vote goes ahead only when AuthorityUtil passes code 1002; otherwise the
				// click ends here.
				if (!AuthorityUtil.getAuthorityValue(PortFolioDetailsActivity.this, 1002)){
					return;
				}

				VoteService.instance().up(PortFolioDetailsActivity.this, pId, EntityType.pfolio.name(), userId,
						new Function<Boolean>() {
							@Override
							public void apply(Boolean t) {
								// A true reply adds one to the bull text and recomputes the bar
								// from both texts. A false reply shows the toast and leaves the
								// counts as they are.
								if (t) {
									bullTxt.setText(String.valueOf(Integer.parseInt(bullTxt.getText().toString()) + 1));
									int progress = (int) (pb.getMax() * ((float) Integer.parseInt(bullTxt.getText().toString()) / (Integer
											.parseInt(bearTxt.getText().toString()) + Integer.parseInt(bullTxt.getText().toString()))));
									pb.setProgress(progress);
								} else {
									showConsistToast("已经点牛或者点熊，无需再点");
								}
							}
						});

			}
		});
		bearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long userId = CommonUtils.getUserId(PortFolioDetailsActivity.this);
				VoteService.instance().down(PortFolioDetailsActivity.this, pId, EntityType.pfolio.name(), userId,
						new Function<Boolean>() {
							@Override
							public void apply(Boolean t) {
								if (t) {
									// Same update as the bull vote, but the bear text gains one.
									// The bar still measures the bull share, so it shrinks.
									bearTxt.setText(String.valueOf(Integer.parseInt(bearTxt.getText().toString()) + 1));
									int progress = (int) (pb.getMax() * ((float) Integer.parseInt(bullTxt.getText().toString()) / (Integer
											.parseInt(bearTxt.getText().toString()) + Integer.parseInt(bullTxt.getText().toString()))));
									pb.setProgress(progress);
								} else {
									showConsistToast("已经点牛或者点熊，无需再点");
								}
							}
						});

			}
		});
	}

	/**
	 * The related button sits outside the RadioGroup, so the two listeners uncheck each other by
	 * hand to keep one selection across both.
	 */
	private void initBottomGroupButton() {
		btngComments = (RadioGroup) findViewById(R.id.radioGroup);
		btngComments.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck reports an id of -1, which this test ignores, so clearing the group
				// does not switch panels.
				if (checkedId > 0) {
					RadioButton checkButton = (RadioButton) findViewById(checkedId);
					changeDisplayFrame(checkedId);
					if (checkButton.isChecked()) {
						btnRelated.setChecked(false);
					}
				}
			}
		});

		btnRelated = (RadioButton) findViewById(R.id.portfolio_details_related);
		btnRelated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById
					// then gives null, hence the check.
					RadioButton checkButton = (RadioButton) findViewById(btngComments.getCheckedRadioButtonId());
					if (checkButton != null)
						checkButton.setChecked(false);
					changeDisplayFrame(btnRelated.getId());
				}
			}
		});
	}

	/**
	 * The comments tab reloads each time it is shown. The related tab clears the group selection
	 * and resets rTime, so its list is replaced from the first page.
	 */
	private void changeDisplayFrame(int checkedId) {
		mLayout_general.setVisibility(View.GONE);
		mLayout_profit.setVisibility(View.GONE);
		mLayout_comments.setVisibility(View.GONE);
		mLayout_related.setVisibility(View.GONE);

		if (checkedId == R.id.portfolio_details_general) {
			mLayout_general.setVisibility(View.VISIBLE);
			currentFrame = 1;
		} else if (checkedId == R.id.portfolio_details_porfit) {
			mLayout_profit.setVisibility(View.VISIBLE);
			currentFrame = 2;
		} else if (checkedId == R.id.portfolio_details_comments) {
			mLayout_comments.setVisibility(View.VISIBLE);
			currentFrame = 3;
			setCommentsData();
		} else if (checkedId == R.id.portfolio_details_related) {
			mLayout_related.setVisibility(View.VISIBLE);
			btngComments.clearCheck();
			currentFrame = 4;
			rTime = null;
			setRelatedData();
		}
	}

	/**
	 * Switches by frame number, using the same numbering as currentFrame. It hides only the
	 * general, profit and comments panels; for frame 4 it just clears the group selection.
	 */
	private void changeDisplayFrameByID(int frame) {
		mLayout_general.setVisibility(View.GONE);
		mLayout_profit.setVisibility(View.GONE);
		mLayout_comments.setVisibility(View.GONE);

		currentFrame = frame;
		if (frame == 1) {
			mLayout_general.setVisibility(View.VISIBLE);
		} else if (frame == 2) {
			mLayout_profit.setVisibility(View.VISIBLE);
		} else if (frame == 3) {
			mLayout_comments.setVisibility(View.VISIBLE);
			setCommentsData();
		} else if (frame == 4) {
			btngComments.clearCheck();
		}
	}

	/**
	 * Values above zero get a "+" and red; zero and below get green. The format "0.###" keeps up
	 * to three decimals and drops trailing zeros, so 12.82 gives "+12.82%", -0.5 gives "-0.5%" and
	 * 0 gives "0%".
	 */
	private void setFormateTextView(int id, double value) {
		DecimalFormat df = new DecimalFormat("0.###");
		if (value > 0) {
			setTextView(id, "+" + df.format(value) + "%");
			((TextView) findViewById(id)).setTextColor(getResources().getColor(R.color.red));
		} else {
			setTextView(id, df.format(value) + "%");
			((TextView) findViewById(id)).setTextColor(getResources().getColor(R.color.green));
		}
	}
	
	/**
	 * First pass (isDownLoaded false): request base info. Second pass, from the callback: fill
	 * every header view from mPfd.
	 */
	private void setGeneralData() {
		if (isDownLoaded) {
			if (base == null) {
				setHeadButton(mPfd.getFollowType());
			}

			NetworkImageView imageView = (NetworkImageView) findViewById(R.id.portfolio_pic);
			imageView.setDefaultImageResId(R.drawable.default_portfolio_head);
			imageView.setImageUrl(mPfd.getHeadIcon(), ImageLoaderUtil.getImageLoader());

			TextView userInfo = (TextView) findViewById(R.id.user_info);
			if (!TextUtils.isEmpty(mPfd.getOwner())) {
				userInfo.setText(getString(R.string.portfolio_details_userinfo,	mPfd.getOwner()));
				View.OnClickListener l = new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(PortFolioDetailsActivity.this, UserDetailsActivity.class);
						intent.putExtra("userId", mPfd.getUserId());
						startActivity(intent);
					}
				};
				userInfo.setOnClickListener(l);
			} else {
				userInfo.setVisibility(View.GONE);
			}

			// Only the daily figure is multiplied by 100 here; profitSum is passed through as
			// stored. For example, a day value of 0.1282 becomes 12.82, shown as "+12.82%".
			setFormateTextView(R.id.ptf_general_profit_day, mPfd.getProfitDay() * 100);
			setFormateTextView(R.id.ptf_general_profit_sum, mPfd.getProfitSum());
			setTextView(R.id.ptf_general_profit_rank, Integer.toString(mPfd.getProfitRank()));
			setTextView(R.id.ptf_general_profit_net_worth, mPfd.getProfitValue().toString());

			setTextView(R.id.portfolio_details_create_time_txt, getResources().getString(R.string.portfolio_details_create_time, mPfd.getCreateTime()==null?"":mPfd.getCreateTime()));
			setTextView(R.id.portfolio_name, mPfd.getName());
			setTextView(R.id.portfolio_details_followers_txt, getResources().getString(R.string.portfolio_details_followers, mPfd.getFollowerNumber()));
			setTextView(R.id.portfolio_details_create_time_txt, getResources().getString(R.string.portfolio_details_create_time, mPfd.getCreateTime()==null?"":mPfd.getCreateTime()));
			setTextView(R.id.ptf_general_description, getResources().getString(R.string.pdf_general_description_of_portfolio, mPfd.getDescription()==null?"":mPfd.getDescription()));

			initBullBearBar();

			WordWrapView wordwrapview = (WordWrapView) findViewById(R.id.wordwrapwiew);
			List<ThemeDTO> themes = mPfd.getpThemeList();
			// Old tags are removed first so that redraws do not stack themes. Themes with blank
			// names are skipped.
			wordwrapview.removeAllViews();
			if (themes != null) {
				for (int i = 0; i < themes.size(); i++) {
					ThemeDTO theme = themes.get(i);
					if (StringUtils.isNotBlank(theme.getTheme())) {
						wordwrapview.addTypeStrings(theme.getTheme());
					}
				}
			}
		} else {
			// The current user id is sent only when there was no launch base object. The callback
			// copies the server fields into mPfd and the identity fields only when base is null,
			// then sets isDownLoaded and calls itself. The second call takes the render branch, so
			// each fetch causes one render.
			PortfolioService.instance().loadBaseInfo(this, pId, base == null ? CommonUtils.getUserId(this):null, new Function<PortFolioDetails>() {
				@Override
				public void apply(PortFolioDetails t) {
					mPfd.setProfitDay(t.getProfitDay());
					mPfd.setProfitSum(t.getProfitSum());
					mPfd.setProfitRank(t.getProfitRank());
					mPfd.setProfitValue(t.getProfitValue());
					mPfd.setBullNumber(t.getBullNumber());
					mPfd.setBearNumber(t.getBearNumber());
					mPfd.setpThemeList(t.getpThemeList());
					mPfd.setProgress(t.getProgress());
					mPfd.setCreateTime(t.getCreateTime());

					mPfd.setpStyle(t.getpStyle());
					mPfd.setDescription(t.getDescription());
					mPfd.setHeadIcon(t.getHeadIcon());
					mPfd.setOwner(t.getOwner());

					mPfd.setProfitSum(t.getProfitSum());

					mPfd.setProfitValue(t.getProfitValue());

					if (base == null) {
						mPfd.setFollowerNumber(t.getFollowerNumber());
						mPfd.setFollowType(t.getFollowType());
						mPfd.setName(t.getName());
						mPfd.setUserId(t.getUserId());
					}

					isDownLoaded = true;
					setGeneralData();
				}
			});
		}

	}
	
	/**
	 * The owner sees the settings icon. Anyone else sees a like or followed icon, chosen by
	 * whether followType is 0, and each icon is shown only if its authority code passes. Share
	 * visibility depends on code 1006. The last line hides the invest button whichever branch ran.
	 */
	private void setHeadButton(Integer followType) {
		btnFollowOrEdit = (ImageButton) findViewById(R.id.portfolio_add);
		btnFollowBuy = (ImageButton) findViewById(R.id.portfolio_invest);
		btnShare = (ImageButton) findViewById(R.id.portfolio_share);
		
		btnShare.setVisibility(AuthorityUtil.getAuthorityValue(1006)?View.VISIBLE : View.GONE);
		
		if (mPfd.getUserId() == CommonUtils.getUserId(this)) {//Myself.
			isMyself = true;
			
			btnFollowOrEdit.setImageResource(R.drawable.user_deatils_settings);
			btnFollowBuy.setVisibility(View.GONE);
		} else { //other people.
			btnFollowBuy.setVisibility(View.VISIBLE);
			
			if (followType == 0) {
				btnFollowOrEdit.setImageResource(R.drawable.head_protfolio_like);
				btnFollowOrEdit.setVisibility(AuthorityUtil.getAuthorityValue(1002)? View.VISIBLE : View.GONE);
			} else {
				btnFollowOrEdit.setImageResource(R.drawable.followed_button);
				btnFollowOrEdit.setVisibility(AuthorityUtil.getAuthorityValue(1007)? View.VISIBLE : View.GONE);
			}
		}			
		btnFollowBuy.setVisibility(View.GONE);
	}

	/**
	 * Blank content, as judged by StringUtils.isBlank, is shown as empty text.
	 */
	private void setTextView(int id, String content) {
		TextView tx = (TextView) findViewById(id);
		if (StringUtils.isBlank(content)) {
			tx.setText("");
		} else {
			tx.setText(content);
		}
	}

	void setCommentsData() {
		if (CommonUtils.ISFAKE) {
			lvCommentsData.clear();
			for (int i = 0; i < 20; i++) {
				CommentsData cr = new CommentsData();
				cr.setSource("来自Android客户端" + ":" + i);
				cr.setContent("$比利时之秋$看好这个组合，准备跟买，估计会翻好几倍，翻滚吧，比利时，一定要换行哦 *2, 这个组合非常好，请大家跟" + i);
				cr.setCreateTime("2015-01-0" + (i + 1));
				cr.setLike(i + 255);
				cr.setDislike(i + 12);
				cr.setUserName("第" + i + "个 布拉格之春");
				lvCommentsData.add(cr);
			}

			lvCommentsAapter.notifyDataSetChanged();
		} else {
			// Page index is count/20 + 1, with integer division. 0 rows gives page 1, 20 gives
			// page 2, and 35 also gives page 2, so a part-filled page is fetched again and
			// buildList filters out what is already held.
			paginator.setPageIndex((lvCommentsAapter.getCount()/20) + 1);
			CommentService.instance().search(this, EntityType.pfolio.name(), pId, paginator, new Function<List<CommentsData>>() {
				@Override
				public void apply(List<CommentsData> t) {
					buildList(lvCommentsData, t);
					lvCommentsAapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * The first load copies everything. Later loads keep only items whose createTime string sorts
	 * after the last held item's, which matches time order for strings like "2015-01-02" >
	 * "2015-01-01".
	 */
	private void buildList(List<CommentsData> lvCommentsData, List<CommentsData> t) {
		if (lvCommentsData.size() == 0) {
			lvCommentsData.addAll(t);
		} else {
			String time = lvCommentsData.get(lvCommentsData.size() - 1).getCreateTime();
			for (CommentsData data : t) {
				if (data.getCreateTime().compareTo(time) > 0) {
					lvCommentsData.add(data);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches run whatever resultCode was. onAjustDataResult returns at once when data
		// is null.
		if (requestCode == REQUEST_CODE_NEWCOMMENT) {
			setCommentsData();
		} else if (requestCode == REQUEST_CODE_ADJUST){
			onAjustDataResult(data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	void setRelatedData() {
		// Asks for 20 items ending at rTime. onRefreshComplete runs first so the pull spinner
		// stops even when the reply is null.
		PortfolioService.instance().related(this, pId, 20, rTime, new Function<HomeFeedResultDTO>() {

			@Override
			public void apply(HomeFeedResultDTO t) {
				lvRelated.onRefreshComplete();
				if (t != null) {
					// A null marker means a first load, which replaces the list.
					if (rTime == null) {
						lvRelatedData.clear();
					}

					// The returned marker becomes rTime, so the next pull continues from where
					// this page ended.
					rTime = t.getNextEndTime();// store marker
					lvRelatedData.addAll(t.getHomeFeedList());
					lvRelatedAapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void onClickBack(View view) {
		finish();
	}

	/**
	 * The comment screen is started for a result so that onActivityResult reloads comments when it
	 * returns.
	 */
	public void onGoToComment(View view) {
		Intent intent = new Intent(this, AddCommentsActivity.class);
		intent.putExtra("portfolio_id", pId);
		startActivityForResult(intent, REQUEST_CODE_NEWCOMMENT);
	}

	public void onLikeOrEdit(View view) {
		// A user id of 0 means no one is logged in, so the login screen is opened instead.
		if (CommonUtils.getUserId(this) == 0) {
			UIHelper.showActivityWithFinish(this, LoginActivity.class);
			return;
		}
	
		// The owner gets the edit and tune menu. Others follow when followType is 0, unfollow when
		// it is 1, and see an error toast when it is 2. SelectedListFragment.updateData is called
		// as soon as the request is sent.
		if (isMyself){
			PopupMenu pop = new PopupMenu(this, view);
			getMenuInflater().inflate(R.menu.edit_menu, pop.getMenu());
			pop.setOnMenuItemClickListener(this);
			pop.show();		
		} else {//关注，点赞
			int followType = mPfd.getFollowType();
			// get sure user haven't followed
			if (followType == 0) {
				FollowService.instance().portfolio(this, CommonUtils.getUserId(this), mPfd.getId(), 0.0, CommonUtils.getUserNickName(this),
						mPfd.getName(), fun);
				SelectedListFragment.updateData();
			} else if (followType == 1) {
				FollowService.instance().cancelPortfolio(this, CommonUtils.getUserId(this), mPfd.getId(),fun);
				SelectedListFragment.updateData();
			} else if (followType == 2) {
				String error = getResources().getString(R.string.sl_follow_failed);
				showToastOnly(error);
			}
		}		
	}

	/**
	 * Shared follow and unfollow callback. On success it flips followType between 0 and 1, moves
	 * the follower count up or down by one, and updates the icon and count text. On failure it
	 * changes nothing.
	 */
	Function<Boolean> fun = new Function<Boolean>() {
		@Override
		public void apply(Boolean t) {
			if (t) {
				int followerType = mPfd.getFollowType();
				if (followerType == 0) {
					mPfd.setFollowType(1);
					mPfd.setFollowerNumber(mPfd.getFollowerNumber()+1);
					btnFollowOrEdit.setImageResource(R.drawable.followed_button);
					setTextView(R.id.portfolio_details_followers_txt, getResources().getString(R.string.portfolio_details_followers, mPfd.getFollowerNumber()));
				} else if (followerType == 1) {
					mPfd.setFollowType(0);
					mPfd.setFollowerNumber(mPfd.getFollowerNumber()-1);
					setTextView(R.id.portfolio_details_followers_txt, getResources().getString(R.string.portfolio_details_followers, mPfd.getFollowerNumber()));
					btnFollowOrEdit.setImageResource(R.drawable.head_protfolio_like);
				}
			}
		}
	};

	/**
	 * Only starts a follow when followType is 0, and reuses the same callback as onLikeOrEdit.
	 */
	public void onInvest(View view) {
		int followType = mPfd.getFollowType();
		// get sure user haven't followed
		if (followType == 0) {
			FollowService.instance().portfolio(this, CommonUtils.getUserId(this), mPfd.getId(), 0.0, CommonUtils.getUserNickName(this),
					mPfd.getName(), fun);
		} 
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the create screen in "edit" mode for this id.
		case R.id.edit:
			Intent intent = new Intent(this, CreatePortfolioActivity.class);
			intent.putExtra("portfolio_id", pId);
			intent.putExtra("operate", "edit");
			startActivityForResult(intent, REQUEST_CODE_EDIT);
			break;
		// Sends the id and the current mPfd. The adjusted portfolio comes back through
		// REQUEST_CODE_ADJUST into onAjustDataResult.
		case R.id.tune:
			Intent intent2 = new Intent(this, AddStockActivity.class);
			intent2.putExtra("portfolio_id", pId);
			intent2.putExtra("portdetail", mPfd);
			startActivityForResult(intent2, REQUEST_CODE_ADJUST);
			break;
		default:
			break;
		}
		// Returning true marks every item as handled, including unknown ones.
		return true;
	}

	public void onTopComment(View view) {
		lvCommentsAapter.notifyDataSetChanged();
		// Scrolls the comments list back to its first row.
		lvComments.getRefreshableView().setSelection(0);
	}

	/**
	 * Any message refreshes the holdings adapter and opens every group again. The no-argument
	 * Handler binds to the looper of the thread that builds the activity.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			lvGeneralAapter.notifyDataSetChanged();
			expandAllChild();
		}
	};

	private static final int XGRID_COLOR = Color.GRAY;

	/**
	 * Sets the chart's fixed look first, then calls loadChart, so data arrives into a chart that
	 * is already styled.
	 */
	private void initLineChart() {
		mChart = (LineChart) findViewById(R.id.portfolio_details_profit_chart);
		mChart.setNoDataText("暂无数据");
		/**
		 * Y值显示%Y值后缀
		 */
		mChart.setUnit("%");
		mChart.setDrawUnitsInChart(true);
		// 不以0轴开始
		mChart.setStartAtZero(false);
		// 不可触摸
		mChart.setTouchEnabled(false);
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);
		// 不显示竖格
		mChart.setDrawVerticalGrid(false);
		// 灰色虚线格
		Paint p = mChart.getPaint(3);
		p.setColor(XGRID_COLOR);
		p.setStrokeWidth(3);
		PathEffect effect = new DashPathEffect(new float[] { 10, 4 }, 0);  
		p.setPathEffect(effect);  
		// X轴的字颜色
		XLabels x = mChart.getXLabels();
		x.setTextColor(XGRID_COLOR);
		x.setPosition(XLabels.XLabelPosition.BOTTOM);
		// Keeps the first and last date labels from being cut off at the chart edges.
		x.setAvoidFirstLastClipping(true);
		mChart.setDrawXLabels(true);

		loadChart();
	}

	private void loadChart() {
		// The callback passes the earn-ratio object straight to loadChartData.
		PortfolioService.instance().earnRatio(this, pId, new Function<JSONObject>() {
			public void apply(JSONObject obj) {
				loadChartData(obj);
			}
		});
	}

	/**
	 * Draws nothing when the index list is missing or empty. X labels are the portfolio's dates,
	 * and both series use position i as the x index, so point i of each line sits under date i.
	 */
	private void loadChartData(JSONObject obj) {
		JSONArray arrIndex = obj.getJSONArray("indexEarnRatioList");
		JSONArray arrPort = obj.getJSONArray("protofilioEarnRatioList");
		if (arrIndex == null || arrIndex.size() < 1)
			return;

		// First X value
		int i;
		ArrayList<String> xVals = new ArrayList<String>();
		for (i = 0; i < arrPort.size(); i++) {
			xVals.add(arrPort.getJSONObject(i).getString("date"));
		}

		// First Y value, portfolio
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		for (i = 0; i < arrPort.size(); i++) {
			float val = arrPort.getJSONObject(i).getFloatValue("earnRatio");
			// Ratios are scaled to percent to match the "%" unit, so 0.0523 is drawn as 5.23.
			val = val * 100;
			yVals.add(new Entry(val, i));
		}
		LineDataSet set1 = new LineDataSet(yVals, mPfd.getName());

		// 线条颜色蓝
		set1.setColor(Color.BLUE);
		set1.setLineWidth(2f);
		set1.setFillAlpha(65);
		// 填充色蓝
		set1.setFillColor(Color.BLUE);
		// 小圆点蓝
		set1.setDrawCircles(true);
		set1.setCircleColor(Color.BLUE);

		// Second y value, index
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		for (i = 0; i < arrIndex.size(); i++) {
			float val = arrIndex.getJSONObject(i).getFloatValue("earnRatio");
			val = val * 100;
			yVals1.add(new Entry(val, i));
		}
		// The second series is the index's return under a string resource label, drawn in red
		// against the portfolio's blue.
		LineDataSet set2 = new LineDataSet(yVals1, this.getResources().getString(R.string.index_sum_profit));
		set2.setColor(Color.RED);
		set2.setLineWidth(2f);
		set2.setFillAlpha(65);
		set2.setFillColor(Color.RED);
		set2.setDrawCircles(true);
		set2.setCircleColor(Color.RED);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1);
		dataSets.add(set2);

		// Both series share the portfolio date labels, in the order portfolio then index.
		LineData data = new LineData(xVals, dataSets);
		mChart.setData(data);
		// 不显示点值
		mChart.setDrawYValues(false);
		// 图表描述
		mChart.setDescription(getResources().getString(R.string.portfolio_details_profit_trend));
		// 屏幕自适应
		mChart.fitScreen();
	}

	/**
	 * Fake mode builds 20 groups whose stock counts come from a counter that is raised before use
	 * and wraps after 11. Groups 0 to 9 get 2 to 11 stocks, group 10 gets 1, and groups 11 to 19
	 * get 2 to 10.
	 */
	void setTuneWareData() {
		if (CommonUtils.ISFAKE) {
			lvGeneralData.clear();
			int itmeNumber = 1;
			for (int i = 0; i < 20; i++) {
				CategoryStockData pfg = new CategoryStockData(i);
				pfg.setCategoryName("服装纺织" + i);
				pfg.setCategoryRatio(28);

				List<StockItem> stocks = new ArrayList<StockItem>();
				pfg.setStockList(stocks);

				if (++itmeNumber > 11) {
					itmeNumber = 1;
				}

				for (int j = 0; j < itmeNumber; j++) {
					StockItem s = new StockItem();
					s.setCategory(i);
					s.setItmeName("海澜之家  " + j);
					s.setIndex("SH" + i + j + j);
					s.setCurrent_ratio(j);
					stocks.add(s);
				}

				lvGeneralData.add(pfg);
			}

			lvGeneralAapter.notifyDataSetChanged();
			expandAllChild();
		} else {
			// Real mode refreshes the adapter with the server list.
			PortfolioService.instance().loadStocks(this, pId, new Function<List<CategoryStockData>>() {
				@Override
				public void apply(List<CategoryStockData> t) {
					lvGeneralAapter.refresh(t);
					// A cash rate of zero or below removes the footer. A positive rate re-adds it
					// only if it was removed and then updates its text, with cashFooterAdded
					// keeping adds and removes paired.
					if (lvGeneralAapter.getCashRate() <= 0) {
						((ExpandableListView) lvGeneral.getRefreshableView())
								.removeFooterView(lvGeneralAapter.getFooterView());
						cashFooterAdded = false;
					} else {
						if (!cashFooterAdded) {
							((ExpandableListView) lvGeneral.getRefreshableView())
									.addFooterView(lvGeneralAapter.getFooterView());
							cashFooterAdded = true;
						}
						lvGeneralAapter.updateCashText();
					}
					
					// The refreshed list may contain new groups, which start collapsed, so they
					// are opened again.
					expandAllChild();
				}	
			});
		}
	}
}
