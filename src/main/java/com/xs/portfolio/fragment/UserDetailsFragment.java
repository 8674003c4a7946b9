/*
 * Shows one user's profile: header figures, a profit-trend line chart and two pull-to-refresh
 * lists, with one frame visible at a time. onCreateView inflates the layout, wires the menu
 * toggle, then initElement fills the user details, frame buttons, chart and list adapters. When
 * CommonUtils.ISFAKE is set, each data setter builds sample objects in place; otherwise it calls
 * UserService or PortfolioService and passes results to the adapters through callbacks. The four
 * frame buttons share one listener that calls setFrame, which loads a list's data only when its
 * frame is shown. mUd and isDownLoaded are shared between setUserDetails and its service callback.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.CurrentPortfilioListAdapter;
import com.xs.portfolio.adapter.WareHouseListAdapter;
import com.xs.portfolio.bean.CurrentPortfilio;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.bean.UserDetails;
import com.xs.portfolio.bean.WareHouse;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.widget.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class UserDetailsFragment extends BaseFragment {

	/**
	 * Dialog id handled by onCreateDialog and onPrepareDialog, which both act on the row at
	 * listPostion.
	 */
	public static final int DIALOG_ID_FOLLOW_BUY = 0;
	/**
	 * Colour of the dashed horizontal grid lines drawn by initLineChart.
	 */
	private static final int XGRID_COLOR = Color.GRAY;

	/**
	 * Both are assigned in onCreateView before any init method runs, so every other method may
	 * assume they are set.
	 */
	private AppContext appContext;
	private BaseActivity ctx;

	/**
	 * the root view of this fragment, which could be used for assign id to its
	 * child views.
	 */
	private View fragView;

	/**
	 * the UserDetails with all this data needed, not all with vaule,depend on
	 * CommonUtils.ISFAKE
	 */
	private UserDetails mUd;

	/**
	 * button to choose UserDetails frame,every button responds to one frame.
	 */
	private Button mFramebtn_static, mFramebtn_tune_warehouse,
			mFramebtn_portfolio, mFramebtn_theme;

	/**
	 * avaiable frames, use one frame at a time, the frame could be switched.
	 */
	private static final int FRAME_TYPE_STATISTIC = 0;
	private static final int FRAME_TYPE_TUNE_WAREHOUSE = 1;
	private static final int FRAME_TYPE_PROTFILIO = 2;
	private static final int FRAME_TYPE_THEME_INFO = 3;

	/**
	 * layouts of the frames, only one of them is visible at a time
	 */
	private LinearLayout mLayout_statistic, mLayout_tune_warehouse,
			mLayout_current_portfilio;

	// list view layout
	private PullToRefreshExpandableListView lvWareHouse;
	private WareHouseListAdapter lvWareHouseAdapter;

	private RadioGroup btngProfit;

	private LineChart mChart;

	private SlidingMenu.FragmentHolder mHolder;
	private PullToRefreshListView lvPortlifio;
	private CurrentPortfilioListAdapter lvPortlifioAdapter;

	/**
	 * Row index into lvPortlifioAdapter used by both dialog methods; it starts at 0, the first
	 * row, and no code here changes it.
	 */
	protected int listPostion = 0;
	/**
	 * Captured in onCreateDialog and reused in onPrepareDialog, so the create call for an id must
	 * come before its prepare call.
	 */
	private EditText etDialogValue;
	private TextView txDialogTitle;
	/**
	 * Backing lists handed to the adapters' constructors; the fake paths append to them, and the
	 * service paths fetch only while they are empty.
	 */
	private List<CurrentPortfilio> lvPortlifioData = new ArrayList<CurrentPortfilio>();
	private List<WareHouse> lvWareHouseData = new ArrayList<WareHouse>();

	/**
	 * False until the details callback has copied server values into mUd; setUserDetails branches
	 * on it, so its first call fetches and its second call renders.
	 */
	boolean isDownLoaded = false;

	/**
	 * userId is filled in onCreateView after initElement; it is read only by the portfolio search,
	 * which runs later on a frame click.
	 */
	private PortfolioService.PortfolioCriteria criteria = new PortfolioService.PortfolioCriteria();
	/**
	 * One paginator is passed to both the position-adjustment and the portfolio service calls.
	 */
	private Paginator paginator = new Paginator();

	/**
	 * Capacity of eight matches the eight theme buttons that initThemeButton collects.
	 */
	private List<Button> themeBtns = new ArrayList<Button>(8);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		this.fragView = inflater.inflate(R.layout.fragment_user_details,
				container, false);
		// Both casts throw ClassCastException if the application is not an AppContext or the host
		// activity is not a BaseActivity.
		appContext = (AppContext) getActivity().getApplication();
		ctx = (BaseActivity) getActivity();

		this.initMain();
		this.initElement();
		criteria.userId = CommonUtils.getUserId(ctx);
		return fragView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// On a failed cast only a log line is written and mHolder stays null, which makes
			// toggleMenu do nothing.
			mHolder = (SlidingMenu.FragmentHolder) activity;
		} catch (ClassCastException e) {
			Log.v(TAG, activity.toString()
					+ " should implement FragmentHolder");
		}
	}

	protected void toggleMenu(View view) {
		if (mHolder != null) {
			mHolder.toggleMenu(view);
		}
	}

	private void initMain() {
		ImageButton btnToggoleMenu = (ImageButton) fragView
				.findViewById(R.id.btn_toggle_menu);
		btnToggoleMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDetailsFragment.this.toggleMenu(v);
			}
		});
	}

	private void initElement() {
		setUserDetails();
		// The name comes from what setUserDetails filled in synchronously; server figures arrive
		// later through its callback.
		this.setTextView(R.id.user_name, mUd.getUserName());
		initFrameButton();
		initStatisticFrame();
		initWareHouseAndProtfilio();
	}

	/**
	 * returns the text of the given portfolio style, "--" when unknown
	 */
	private String getPStyle(int iStyle) {
		String style;
		// Maps the stored code to a label, e.g. 2 gives the growth text, while 0 or 4 gives "--".
		switch (iStyle) {
		case 1:
			style = getResources().getString(R.string.portfolio_style_value_txt);
			break;
		case 2:
			style = getResources().getString(R.string.portfolio_style_growth_txt);
			break;
		case 3:
			style = getResources().getString(R.string.portfolio_style_balanced_txt);
			break;
		default:
			style = "--";
		}
		return style;
	}

	/**
	 * sets the content to the TextView with the given id, an empty text when
	 * the content is blank
	 * 
	 * @param id
	 *            : (ID for TextView)
	 * @param content
	 *            : setted data(in String form)
	 */
	private void setTextView(int id, String content) {
		TextView tx = (TextView) fragView.findViewById(id);
		if (StringUtils.isBlank(content)) {
			tx.setText("");
		} else {
			tx.setText(content);
		}
	}

	/**
	 * initiate 4 buttons for the frames that will show ,and register on-click
	 * listener to them shared the same OnclickListener,mFrameOnClick
	 */
	private void initFrameButton() {
		mFramebtn_static = (Button) fragView.findViewById(R.id.statistics_btn);
		mFramebtn_tune_warehouse = (Button) fragView
				.findViewById(R.id.tune_warehouse_btn);
		mFramebtn_portfolio = (Button) fragView.findViewById(R.id.protfolio_btn);
		mFramebtn_theme = (Button) fragView.findViewById(R.id.theme_btn);
		mFramebtn_static.setOnClickListener(mFrameOnClick);
		mFramebtn_tune_warehouse.setOnClickListener(mFrameOnClick);
		mFramebtn_portfolio.setOnClickListener(mFrameOnClick);
		mFramebtn_theme.setOnClickListener(mFrameOnClick);
		// The statistic frame is the one visible at start, so its button starts disabled, matching
		// the state the click listener keeps.
		mFramebtn_static.setEnabled(false);
	}

	/**
	 * disables the clicked frame button and shows its frame
	 */
	private View.OnClickListener mFrameOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Re-enabling all four buttons before disabling v leaves exactly the clicked button
			// disabled.
			mFramebtn_static.setEnabled(true);
			mFramebtn_tune_warehouse.setEnabled(true);
			mFramebtn_portfolio.setEnabled(true);
			mFramebtn_theme.setEnabled(true);
			v.setEnabled(false);
			if (v == mFramebtn_static)
				setFrame(FRAME_TYPE_STATISTIC);
			else if (v == mFramebtn_tune_warehouse)
				setFrame(FRAME_TYPE_TUNE_WAREHOUSE);
			else if (v == mFramebtn_portfolio)
				setFrame(FRAME_TYPE_PROTFILIO);
			else if (v == mFramebtn_theme)
				setFrame(FRAME_TYPE_THEME_INFO);
		}
	};

	private void initThemeButton() {
		// With no theme list nothing is collected or shown, so the buttons keep their layout
		// visibility.
		if (mUd.getTheme() != null) {
			themeBtns.add((Button) fragView.findViewById(R.id.Theme1));
			themeBtns.add((Button) fragView.findViewById(R.id.Theme2));
			themeBtns.add((Button) fragView.findViewById(R.id.Theme3));
			themeBtns.add((Button) fragView.findViewById(R.id.Theme4));
			themeBtns.add((Button) fragView.findViewById(R.id.Theme5));
			themeBtns.add((Button) fragView.findViewById(R.id.Theme6));
			themeBtns.add((Button) fragView.findViewById(R.id.Theme7));
			themeBtns.add((Button) fragView.findViewById(R.id.Theme8));

			// Stops at the smaller of the theme count and eight buttons, e.g. three themes show
			// Theme1 to Theme3, and ten themes fill all eight and skip the last two.
			for (int i = 0; i < mUd.getTheme().size()
					&& i < themeBtns.size(); i++) {
				Button themeBtn = themeBtns.get(i);
				themeBtn.setVisibility(View.VISIBLE);
				themeBtn.setText(((ThemeDTO) mUd.getTheme().get(i)).getTheme());
			}
		}
	}

	/**
	 * find the ID of the frame_statistic and retrieve the reference
	 * {mLayout_statistic}, then init the line chart
	 */
	private void initStatisticFrame() {
		mLayout_statistic = (LinearLayout) fragView
				.findViewById(R.id.layout_statistic);
		initLineChart();
	}

	/**
	 * init line chart to show the profit trend
	 */
	private void initLineChart() {
		mChart = (LineChart) fragView.findViewById(R.id.chart1);
		mChart.setUnit("%"); // 单位
		// Draws the "%" unit inside the chart, and the y axis need not start at zero because
		// values can be negative.
		mChart.setDrawUnitsInChart(true); // 设置正文画位置为单位
		mChart.setStartAtZero(false);

		// disable touch gestures, no gesture should be enable on main frame
		mChart.setTouchEnabled(false);
		// Dragging and scaling are disabled as well as touch, so the chart stays static inside the
		// frame.
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);

		mChart.setDrawVerticalGrid(false);

		// grid lines (paint index 3)
		Paint p = mChart.getPaint(3);
		p.setColor(XGRID_COLOR);
		p.setStrokeWidth(3f);
		// Dash pattern of 10 pixels drawn and 4 skipped, starting at phase 0.
		PathEffect effect = new DashPathEffect(new float[] { 10f, 4f }, 0f);
		p.setPathEffect(effect);

		mChart.setDrawXLabels(false);

		// Eight points per line with a random range of 100.
		setData(8, 100);

	}

	/**
	 * fills the chart with two lines of random values
	 * 
	 * @param count
	 *            : number of values per line
	 * @param range
	 *            : range of the random values
	 */
	private void setData(int count, float range) {

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// x labels are "0" up to count minus one, and each Entry uses the same index i, so the
			// points line up with the labels.
			xVals.add((i + 0) + "");
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < count; i++) {
			float mult = (range + 1);
			// Math.random is in [0, 1), so with range 100 this gives (0..101) + 3 - 40, a value in
			// [-37, 64).
			float val = (float) (Math.random() * mult) + 3 - 40;
			yVals.add(new Entry(val, i));
		}
		LineDataSet set1 = new LineDataSet(yVals,
				getResources().getString(R.string.user_sum_profit));
		set1.setColor(Color.BLUE);
		set1.setLineWidth(2f);
		// Fill alpha 65 of 255 makes the area under the line mostly transparent.
		set1.setFillAlpha(65);
		set1.setFillColor(Color.BLUE);
		set1.setDrawCircles(false);
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		for (int i = 0; i < count; i++) {
			float mult = (range + 1);
			// Same formula shifted up by 10, so the second line falls in [-27, 74).
			float val = (float) (Math.random() * mult) + 3 - 30;
			yVals1.add(new Entry(val, i));
		}

		LineDataSet set2 = new LineDataSet(yVals1,
				getResources().getString(R.string.index_sum_profit));
		set2.setColor(Color.RED);
		set2.setLineWidth(2f);
		set2.setFillAlpha(65);
		set2.setFillColor(Color.RED);
		set2.setDrawCircles(false);
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets
		dataSets.add(set2);
		// Both data sets share the single xVals label list.
		LineData data = new LineData(xVals, dataSets);
		// set data
		mChart.setData(data);
		// Hides the numeric value drawn at each point, leaving only the lines.
		mChart.setDrawYValues(false);
		mChart.setDescription(getResources().getString(R.string.user_detailed_statistics_profit_trend));

	}

	/**
	 * get reference of Frame:protfilio & warehouse Initiate listview and its
	 * adapter
	 */
	private void initWareHouseAndProtfilio() {
		mLayout_tune_warehouse = (LinearLayout) fragView
				.findViewById(R.id.layout_tune_ware_house);
		mLayout_current_portfilio = (LinearLayout) fragView
				.findViewById(R.id.layout_current_protfilio);
		TextView cEmptyView = (TextView) fragView.findViewById(R.id.current_empty);
		TextView tEmptyView = (TextView) fragView.findViewById(R.id.tune_empty);

		// tune warehouse list
		lvWareHouse = (PullToRefreshExpandableListView) fragView
				.findViewById(R.id.listview_tune_warehouse);
		lvWareHouseAdapter = new WareHouseListAdapter(ctx, lvWareHouseData);
		// The expandable list's adapter is set on the wrapped view, while lvPortlifio accepts its
		// adapter through the wrapper.
		lvWareHouse.getRefreshableView().setAdapter(lvWareHouseAdapter);
		lvWareHouse.getRefreshableView().setChildDivider(
				getResources().getDrawable(R.drawable.shape_divider_line));
		lvWareHouse
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// A new task is created on every pull because an AsyncTask instance can be
						// executed only once.
						new GetDataTask().execute();
					}
				});

		// Each empty view is shown in place of its list while the adapter holds no rows.
		lvWareHouse.getRefreshableView().setEmptyView(tEmptyView);

		// current portfilio list
		lvPortlifio = (PullToRefreshListView) fragView
				.findViewById(R.id.listview_current_portfolio);
		lvPortlifioAdapter = new CurrentPortfilioListAdapter(ctx,
				lvPortlifioData);
		lvPortlifio.setAdapter(lvPortlifioAdapter);
		lvPortlifio.setEmptyView(cEmptyView);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_FOLLOW_BUY:
			// The adapter builds the dialog for the row at listPostion, and its title and amount
			// views are kept for onPrepareDialog.
			dialog = lvPortlifioAdapter.createFollowBuyDialog(listPostion);

			txDialogTitle = (TextView) dialog.findViewById(R.id.follow_buy_title);
			etDialogValue = (EditText) dialog.findViewById(R.id.invest_value);
			break;
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ID_FOLLOW_BUY:
			lvPortlifioAdapter.prepareFollowBuyDialog(dialog, listPostion);
			CurrentPortfilio data = (CurrentPortfilio) lvPortlifioAdapter.getItem(listPostion);
			// Formats the title string with the row's name, and the input is prefilled with that
			// row's investment value.
			String name = getResources().getString(R.string.sl_follow_buy_dialog_title, data.getName());
			txDialogTitle.setText(name);
			etDialogValue.setText(Integer.toString(data.getInvestmentValue()));
			break;
		}
	}

	/**
	 * Set a frame as current frame to show. set all 3 frames' visibility to
	 * gone except the frame indexed by {frameType}
	 * 
	 * @param frameType
	 *            :frame_statistic,frame_tune_warehouse,frame_portfilio
	 */
	private void setFrame(int frameType) {
		switch (frameType) {
		case FRAME_TYPE_STATISTIC:
			mLayout_statistic.setVisibility(View.VISIBLE);
			mLayout_tune_warehouse.setVisibility(View.GONE);
			mLayout_current_portfilio.setVisibility(View.GONE);
			break;
		case FRAME_TYPE_TUNE_WAREHOUSE:
			mLayout_statistic.setVisibility(View.GONE);
			mLayout_tune_warehouse.setVisibility(View.VISIBLE);
			mLayout_current_portfilio.setVisibility(View.GONE);
			// The adapter is notified after loading because the fake path appends to the backing
			// list without notifying it.
			setTuneWareData();
			// make sure display newest when change to this frame
			lvWareHouseAdapter.notifyDataSetChanged();
			break;
		case FRAME_TYPE_PROTFILIO:
			mLayout_statistic.setVisibility(View.GONE);
			mLayout_tune_warehouse.setVisibility(View.GONE);
			mLayout_current_portfilio.setVisibility(View.VISIBLE);
			setPortfilioData();
			// make sure display newest when change to this frame
			lvPortlifioAdapter.notifyDataSetChanged();
			break;
		}
	}

	void setTuneWareData() {
		if (CommonUtils.ISFAKE) {
			// Incremented before use, so groups get 2 to 11 items and then wrap to 1, e.g. i=0 has
			// 2, i=9 has 11, i=10 has 1 and i=11 has 2.
			int itmeNumber = 1;
			for (int i = 0; i < 20; i++) {
				WareHouse wh = new WareHouse();
				wh.setWareHouseName("费雷格木组合" + i);
				wh.setTuneTime("2014-12-" + i);
				List<WareHouse.WareHouseItem> whits = new ArrayList<WareHouse.WareHouseItem>();
				wh.setWhits(whits);
				if (++itmeNumber > 11) itmeNumber = 1;

				for (int j = 0; j < itmeNumber; j++) {
					WareHouse.WareHouseItem whi = new WareHouse.WareHouseItem();
					whi.setStockName("海澜之家" + "  " + j);
					// Builds the code by concatenation, e.g. i=3 and j=1 give "SH311".
					whi.setStockCode("SH" + i + j + j);
					whi.setOldRatio(j);
					// Every item in a group gets the group's item count as its tuned ratio.
					whi.setTunedRatio(itmeNumber);
					whits.add(whi);
				}
				lvWareHouseData.add(wh);
			}
		} else {
			// A fetch happens only while the list is empty, and the results go to the adapter's
			// refresh instead of being added here.
			if (lvWareHouseData.isEmpty()) {
				long userId = CommonUtils.getUserId(ctx);
				UserService.instance().wareHouse(ctx, userId, paginator,
						new Function<List<WareHouse>>() {
							@Override
							public void apply(List<WareHouse> t) {
								lvWareHouseAdapter.refresh(t);
							}
						});
			}
		}
	}

	void setPortfilioData() {
		if (CommonUtils.ISFAKE) {
			for (int i = 0; i < 20; i++) {
				CurrentPortfilio cr = new CurrentPortfilio();
				cr.setBearNumber(100);
				cr.setBullNumber(21);
				cr.setCreateTime("2014-12-" + i);
				cr.setFollowerNumber(3000);
				cr.setOwner("sampleowner");
				cr.setName("niu zuhe");
				cr.setAnnualYield(37f);
				lvPortlifioData.add(cr);
			}
		} else {
			if (lvPortlifioData.isEmpty()) {
				PortfolioService.instance().search(ctx, criteria, paginator,
						new PortfolioService.ListCallback<CurrentPortfilio>(ctx, paginator) {
							@Override
							public void refresh(ArrayList<CurrentPortfilio> rs) {
								lvPortlifioAdapter.refresh(rs);
							}
						});
			}
		}
	}

	/**
	 * sets the UserDetails: fake data, or loads them from the service for the
	 * logged in user and shows them once downloaded
	 */
	void setUserDetails() {
		if (CommonUtils.ISFAKE) {
			mUd = new UserDetails();
			mUd.setUserName("JACKI");
			mUd.setFans(147);
			mUd.setFollower(258);
			mUd.setCratedPortfilio(5);
			mUd.setMaxDeficit(-0.0480f);
			mUd.setMaxProfit(0.641200f);
			mUd.setPortfolioStyle(1);
			mUd.setProtfilioOfMonth(0.231f);
			mUd.setProtfilioOfYear(0.371f);
			mUd.setRiskRank("低");
			mUd.setTranscation(17);
			List<ThemeDTO> themes = new ArrayList<ThemeDTO>();
			ThemeDTO theme1 = new ThemeDTO();
			theme1.setId(1);
			theme1.setTheme("银行");
			
			themes.add(theme1);
			mUd.setTheme(themes);
		} else {
			// The first call builds mUd from the logged-in UserDTO and requests details; the
			// callback sets isDownLoaded and calls this method again, which then takes the render
			// branch.
			if (!isDownLoaded) {
				mUd = new UserDetails();
				if (appContext.getmUserDTO() != null) {
					UserDTO userDto = appContext.getmUserDTO();
					mUd.setId(userDto.getUserID());
					mUd.setUserName(userDto.getNickName());
					mUd.setFace(userDto.getAvatarUrl());

					// The callback copies field by field onto the existing mUd, so the id, name
					// and avatar taken from UserDTO are kept.
					UserService.instance().details(ctx, mUd.getId(), new Function<UserDetails>() {
						@Override
						public void apply(UserDetails t) {
							mUd.setFans(t.getFans());
							mUd.setFollower(t.getFollower());
							mUd.setTranscation(t.getTranscation());
							mUd.setProtfilioOfYear(t.getProtfilioOfYear());
							mUd.setProtfilioOfMonth(t.getProtfilioOfMonth());
							mUd.setTheme(t.getTheme());
							mUd.setMaxProfit(t.getMaxProfit());
							mUd.setMaxDeficit(t.getMaxDeficit());
							mUd.setPortfolioStyle(t.getPortfolioStyle());
							mUd.setRiskRank(t.getRiskRank());
							mUd.setCratedPortfilio(t.getCratedPortfilio());
							isDownLoaded = true;
							setUserDetails();
						}
					});
				} else {
					// Without a user in AppContext no request is made, and control goes to
					// UIHelper with LoginActivity.
					UIHelper.showActivityWithFinish(ctx, LoginActivity.class);
				}
			} else {
				this.setTextView(R.id.fans_number, Integer.toString(mUd.getFans()));
				this.setTextView(R.id.followers_number, Integer.toString(mUd.getFollower()));
				this.setTextView(R.id.transaction_data, Integer.toString(mUd.getTranscation()));
				// The yearly, monthly, max-profit and max-deficit values are floats shown through
				// transferFloatToPercent, while the counts are shown as plain integers.
				this.setTextView(R.id.profit_of_year_data, CommonUtils.transferFloatToPercent(mUd.getProtfilioOfYear()));
				this.setTextView(R.id.uesr_details_profit_month, CommonUtils.transferFloatToPercent(mUd.getProtfilioOfMonth()));
				this.setTextView(R.id.protfolio_style, getPStyle(mUd.getPortfolioStyle()));
				this.setTextView(R.id.portfolio_max, CommonUtils.transferFloatToPercent(mUd.getMaxProfit()));
				this.setTextView(R.id.portfolio_risk, mUd.getRiskRank());
				this.setTextView(R.id.deficit_max, CommonUtils.transferFloatToPercent(mUd.getMaxDeficit()));
				this.setTextView(R.id.portfolio_created, Integer.toString(mUd.getCratedPortfilio()));
				// Themes are shown only here, after the downloaded theme list has been copied into
				// mUd.
				initThemeButton();
			}
		}
	}

	/**
	 * An inner class used by {PullToRefreshExpandableListView lvWareHouse} to
	 * load and refresh data
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<WareHouse>> {
		@Override
		protected List<WareHouse> doInBackground(Void... params) {
			try {
				// Sleeps two seconds on the background thread, and an interrupt just ends the wait
				// early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			// Returns the existing backing list unchanged, so a pull only redraws the current
			// rows.
			return lvWareHouseData;
		}

		@Override
		protected void onPostExecute(List<WareHouse> result) {
			// Runs on the UI thread: the adapter redraws, then onRefreshComplete ends the
			// pull-to-refresh state.
			lvWareHouseAdapter.notifyDataSetChanged();
			lvWareHouse.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
