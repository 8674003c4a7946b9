/*
 * Shows one user's profile page: header figures with follow and chat actions, plus four switchable
 * panels for a profit chart, rebalancing history, current portfolios and a related feed. Startup
 * is staged. onCreate resolves the user id and asks for statistics, and only when that response
 * arrives are the views bound, the profile details requested and the chart filled. Most view
 * fields therefore stay null until then. setUserDetails runs twice: first to fetch details into
 * mUd, then, with isDownLoaded set, to render them. Panel switches go through setFrame, and follow
 * toggling goes through FollowService with the shared fun callback, which keeps mUd's follower
 * flag and fan count in step with the UI.
 */
package com.xs.portfolio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.CurrentPortfilioListAdapter;
import com.xs.portfolio.adapter.ListHomeAdapter;
import com.xs.portfolio.adapter.WareHouseListAdapter;
import com.xs.portfolio.bean.CurrentPortfilio;
import com.xs.portfolio.bean.HomeFeed;
import com.xs.portfolio.bean.HomeFeedResultDTO;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.bean.UserDetails;
import com.xs.portfolio.bean.WareHouse;
import com.xs.portfolio.initialize.LeanCloud;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.FollowService;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;

public class UserDetailsActivity extends BaseActivity {

    private PullToRefreshListView lvThemeInfo;
    private ListHomeAdapter lvThemeInfoAapter;

    private PullToRefreshListView lvPortlifio;
    private CurrentPortfilioListAdapter lvPortlifioAdapter;
    /**
     * Backing list handed to the portfolio adapter; setPortfilioData only requests data while it
     * is empty.
     */
    private List<CurrentPortfilio> lvPortlifioData = new ArrayList<CurrentPortfilio>();

    private PullToRefreshExpandableListView lvWareHouse;

    private WareHouseListAdapter lvWareHouseAdapter;
    /**
     * Backing list for the rebalancing adapter; pull-to-refresh appends each further page to it.
     */
    private List<WareHouse> lvWareHouseData = new ArrayList<WareHouse>();

    /**
     * Backing list for the feed adapter; cleared only when a load starts with a null rTime cursor.
     */
    private List<HomeFeed> lvThemeInfoData = new ArrayList<HomeFeed>();

    private LinearLayout mLayout_statistic;
    private LinearLayout mLayout_tune_warehouse;
    private LinearLayout mLayout_current_portfilio;
    private LinearLayout mLayout_theme_info;

    /**
     * Panel ids dispatched by setFrame from mFrameOnClick; they only need to be distinct.
     */
    private final static int FRAME_TYPE_STATISTIC = 0;
    private final static int FRAME_TYPE_TUNE_WAREHOUSE = 1;
    private final static int FRAME_TYPE_PROTFILIO = 2;
    private final static int FRAME_TYPE_THEME_INFO = 3;
    /**
     * Dialog id used with the Activity's managed dialogs; onCreateDialog builds the follow-buy
     * dialog for it and onPrepareDialog refills it before each showing.
     */
    public final static int DIALOG_ID_FOLLOW_BUY = 0;

    private Button mFramebtn_portfolio;
    private Button mFramebtn_static;
    private Button mFramebtn_tune_warehouse;
    private Button mFramebtn_theme;

    private final static int XGRID_COLOR = Color.GRAY;
    private LineChart mChart;
    private RadioGroup btngProfit;

    /**
     * Profile shown on the page. It stays null until the statistics response triggers
     * setUserDetails, which replaces it with a new object filled from the details response.
     */
    private UserDetails mUd;
    /**
     * Feed paging cursor. Null means start from the newest entries; after each load it holds the
     * response's next end time, so the following call continues from there.
     */
    private Long rTime;

    NetworkImageView userHead;

    /**
     * Id of the profile being viewed: the "userId" extra, or the logged-in user's id when the
     * extra is absent or 0.
     */
    Long userId;

    /**
     * Selects the branch of setUserDetails: false fetches details, true renders them. It is set
     * only by the details callback.
     */
    boolean isDownLoaded = false;

    RequestQueue requestQueue;

    /**
     * Portfolio search criteria: userId is set in onCreate and createUserId just before the first
     * search.
     */
    private PortfolioService.PortfolioCriteria portCriteria = new PortfolioService.PortfolioCriteria();

    /**
     * Page state for rebalancing history; its page size is set to 5 in onCreate, and its page
     * index advances by one after every page that arrives.
     */
    private Paginator wareHousePaginator = new Paginator();
    /**
     * Page state for portfolio search, passed both to the search call and to its ListCallback.
     */
    private Paginator portPaginator = new Paginator();

    ImageButton likeButton;

    ImageView chatButton;

    /**
     * Holds the eight theme buttons once initThemeButton fills it; the capacity matches that
     * count.
     */
    private List<Button> themeBtns = new ArrayList<Button>(8);

    /**
     * Result handler for follow and unfollow requests. A true result flips mUd's follower flag,
     * swaps the like icon and moves the fan count by one; false leaves everything unchanged.
     */
    Function<Boolean> fun = new Function<Boolean>() {
        @Override
        public void apply(Boolean t) {
            if (t) {
                boolean follower = mUd.isBeFollower();
                if (follower) {
                    mUd.setBeFollower(false);
                    likeButton.setImageResource(R.drawable.head_protfolio_like);
                    // The count is floored at zero: with fans already at 0, unfollowing leaves
                    // both the count and its label as they were.
                    if (mUd.getFans() > 0) {
                        mUd.setFans(mUd.getFans() - 1);
                        fansNumberView.setText(Integer.toString(mUd.getFans()));
                    }

                } else {
                    mUd.setBeFollower(true);
                    mUd.setFans(mUd.getFans() + 1);

                    likeButton.setImageResource(R.drawable.followed_button);
                    fansNumberView.setText(Integer.toString(mUd.getFans()));

                }

            }
        }

    };

    private TextView followersNumberView;

    private TextView fansNumberView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_details_page);

        fansNumberView = (TextView) findViewById(R.id.fans_number);
        followersNumberView = (TextView) findViewById(R.id.followers_number);

        // These two labels are bound here, before the statistics arrive; the frame buttons get the
        // same shared listener later in initFrameButton.
        fansNumberView.setOnClickListener(mFrameOnClick);
        followersNumberView.setOnClickListener(mFrameOnClick);

        // getLongExtra returns 0 when the extra is missing, which triggers the fallback to the
        // logged-in user below.
        userId = getIntent().getLongExtra("userId", 0);

        if (userId == null || userId == 0) {
            userId = CommonUtils.getUserId(this);
        }

        // Each rebalancing-history request fetches five entries.
        wareHousePaginator.setPageSize(5);
        portCriteria.userId = userId;
        // The queue serves the avatar image loader and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        // Starts the staged setup: nothing else on the page is bound until the statistics callback
        // runs.
        loadChart();
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatchers of the queue created in onCreate so it does not outlive the
        // activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Runs once, from the statistics callback, just before loadChartData. initStatisticFrame must
     * already have run so that mChart exists when the chart is filled, and initFrameButton binds
     * the like, chat and head views that the render pass of setUserDetails uses.
     */
    private void initElement() {
        initFrameButton();
        setUserDetails();
        initWareHouseAndProtfilio();
        initThemeFrame();
        initStatisticFrame();
    }

    private void initThemeFrame() {
        mLayout_theme_info = (LinearLayout) findViewById(R.id.layout_user_details_theme_info);
        lvThemeInfo = (PullToRefreshListView) findViewById(R.id.listview_theme_info);
        lvThemeInfoAapter = new ListHomeAdapter(this, lvThemeInfoData);
        lvThemeInfo.setAdapter(lvThemeInfoAapter);
        TextView emptyView = (TextView) findViewById(R.id.theme_info_empty);
        lvThemeInfo.setEmptyView(emptyView);
        // A pull passes the current rTime, so once a first page has loaded, each pull appends the
        // next page instead of reloading. setFrame resets rTime whenever the theme panel is
        // opened.
        lvThemeInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                setThemeInfo();
            }
        });
    }

    /**
     * Maps the numeric style to a label: 1, 2 and 3 map to string resources, and any other value,
     * including 0 when the server sent none, gets the literal fallback text.
     */
    private String getPStyle(int iStyle) {
        String style = null;

        switch (iStyle) {
            case 1:
                style = this.getResources().getString(R.string.portfolio_style_value_txt);
                break;
            case 2:
                style = this.getResources().getString(R.string.portfolio_style_growth_txt);
                break;
            case 3:
                style = this.getResources().getString(R.string.portfolio_style_balanced_txt);
                break;

            default:
                style = "未知";

        }

        return style;
    }

    /**
     * Writes text into the TextView with this id. Content that StringUtils.isBlank rejects becomes
     * an empty string, so the layout's placeholder text is cleared as well.
     */
    private void setTextView(int id, String content) {
        TextView tx = (TextView) findViewById(id);
        if (StringUtils.isBlank(content)) {
            tx.setText("");
        } else {
            tx.setText(content);
        }
    }

    /**
     * 初始化框架按钮
     */
    private void initFrameButton() {
        likeButton = (ImageButton) findViewById(R.id.like);
        chatButton = (ImageView) findViewById(R.id.chat);
        userHead = (NetworkImageView) findViewById(R.id.user_head);
        mFramebtn_static = (Button) findViewById(R.id.statistics_btn);
        mFramebtn_tune_warehouse = (Button) findViewById(R.id.tune_warehouse_btn);
        mFramebtn_portfolio = (Button) findViewById(R.id.protfolio_btn);
        mFramebtn_theme = (Button) findViewById(R.id.theme_btn);

        mFramebtn_static.setOnClickListener(mFrameOnClick);
        mFramebtn_tune_warehouse.setOnClickListener(mFrameOnClick);
        mFramebtn_portfolio.setOnClickListener(mFrameOnClick);
        mFramebtn_theme.setOnClickListener(mFrameOnClick);

    }

    /**
     * Shows one button per theme, in list order, using up to the eight buttons in the layout; it
     * does nothing when mUd has no theme list.
     */
    private void initThemeButton() {

        if (mUd.getTheme() != null) {

            themeBtns.add((Button) findViewById(R.id.Theme1));
            themeBtns.add((Button) findViewById(R.id.Theme2));
            themeBtns.add((Button) findViewById(R.id.Theme3));
            themeBtns.add((Button) findViewById(R.id.Theme4));
            themeBtns.add((Button) findViewById(R.id.Theme5));
            themeBtns.add((Button) findViewById(R.id.Theme6));
            themeBtns.add((Button) findViewById(R.id.Theme7));
            themeBtns.add((Button) findViewById(R.id.Theme8));

            // The double bound caps output at eight buttons: with 10 themes, the ninth and tenth
            // are ignored, and with 3, buttons 4 to 8 keep their layout visibility.
            for (int i = 0; i < mUd.getTheme().size() && i < themeBtns.size(); i++) {

                Button themeBtn = themeBtns.get(i);
                themeBtn.setVisibility(View.VISIBLE);
                themeBtn.setText(mUd.getTheme().get(i).getTheme());
            }

        }

    }

    /**
     * Its signature matches the android:onClick form. It opens a LeanCloud conversation only once
     * details have loaded and a user name is known, passing name, id and avatar.
     */
    public void onChat(View view) {

        if (mUd != null && mUd.getUserName() != null) {
            LeanCloud.startConversation(this, mUd.getUserName(), mUd.getId(), mUd.getFace());
        }

    }

    /**
     * Handler with the android:onClick signature. It follows or unfollows the shown user depending
     * on mUd's current flag, and the UI changes only in fun, once the service reports back.
     */
    public void onLike(View view) {

        // Nothing happens before details are loaded or when viewing one's own profile.
        if (mUd == null || CommonUtils.getUserId(this) == mUd.getId()) {
            return;
        }

        // A logged-in id of 0 means nobody is signed in, so the login screen is opened through
        // UIHelper instead of calling the service.
        if (CommonUtils.getUserId(this) == 0) {
            UIHelper.showActivityWithFinish(this, LoginActivity.class);
        } else {

            // The flag chooses the request: cancelUser when already following, user otherwise.
            // Both report to the same fun callback, which toggles the flag.
            boolean beFollower = mUd.isBeFollower();
            if (beFollower) {
                FollowService.instance().cancelUser(this,mUd.getId(),CommonUtils.getUserId(this),fun);
            } else {
                FollowService.instance().user(this,mUd.getId(),CommonUtils.getUserId(this),fun);
            }

        }

    }

    /**
     * 初始化统计框架
     */
    private void initStatisticFrame() {
        mLayout_statistic = (LinearLayout) findViewById(R.id.layout_statistic);
        initLineChart();
    }

    /**
     * Binds the chart view and applies the fixed styling; data arrives later through
     * loadChartData.
     */
    private void initLineChart() {
        mChart = (LineChart) findViewById(R.id.chart1);
        resetChart();
    }

    /**
     * 对折线图进行设置
     */
    private void resetChart() {
        mChart.setNoDataText("暂无数据");
        mChart.setUnit("%");
        mChart.setDrawUnitsInChart(true);
        // The axis is not forced to start at zero, so series that stay negative or stay high still
        // fill the chart height.
        mChart.setStartAtZero(false);
        // Touch, drag and scaling are all disabled, which makes the chart a static picture.
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setDrawVerticalGrid(false);
        // grid paint
        Paint p = mChart.getPaint(3);
        p.setColor(XGRID_COLOR);
        p.setStrokeWidth(3);

        // 水平线配置
        PathEffect effect = new DashPathEffect(new float[]{10, 4}, 0);
        p.setPathEffect(effect);

        XLabels x = mChart.getXLabels();
        x.setTextColor(XGRID_COLOR);
        x.setPosition(XLabels.XLabelPosition.BOTTOM);
        x.setAvoidFirstLastClipping(true);

        mChart.setDrawXLabels(true);
    }

    /**
     * Requests the statistics for userId. Its callback is the single entry point that binds the
     * page (initElement) and then plots the returned ratios.
     */
    private void loadChart() {

        UserService.instance().userStatistics(this, userId, new Function<JSONObject>() {
            @Override
            public void apply(JSONObject obj) {
                initElement();
                loadChartData(obj);
            }

        });

    }

    /**
     * Builds two lines from the statistics JSON: the user's cumulative earn ratio in blue and the
     * index's in red. Points are placed by list position, not matched by date, and the x labels
     * come from the user series.
     */
    private void loadChartData(JSONObject obj) {

        JSONArray arrIndex = obj.getJSONArray("indexEarnRatioList");
        JSONArray arrUser = obj.getJSONArray("userEarnRatioList");

        // Only a non-empty index list leads to plotting; otherwise the chart keeps the no-data
        // text set in resetChart.
        if (arrIndex != null && arrIndex.size() >=1 ) {
            obj.toJSONString();

            ArrayList<String> xVals = new ArrayList<String>();
            for (int i = 0; i < arrUser.size(); i++) {
                xVals.add(arrUser.getJSONObject(i).getString("date"));
            }

            ArrayList<Entry> yVals = new ArrayList<Entry>();
            for (int i = 0; i < arrUser.size(); i++) {
                // Ratios are scaled to percent to match the "%" unit set in resetChart, so an
                // earnRatio of 0.0523 is plotted as 5.23.
                float val = arrUser.getJSONObject(i).getFloatValue("earnRatio") * 100;
                // The x index is the list position, so entry i of both series shares the label
                // taken from the user series' i-th date.
                yVals.add(new Entry(val, i));
            }
            LineDataSet set1 = new LineDataSet(yVals, getResources().getString(R.string.user_sum_profit));
            set1.setColor(Color.BLUE);
            set1.setLineWidth(2f);
            set1.setFillAlpha(65);
            set1.setFillColor(Color.BLUE);
            set1.setDrawCircles(true);
            set1.setCircleColor(Color.BLUE);

            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            for (int i = 0; i < arrIndex.size(); i++) {
                float val = arrIndex.getJSONObject(i).getFloatValue("earnRatio") * 100;
                yVals1.add(new Entry(val, i));
            }
            LineDataSet set2 = new LineDataSet(yVals1, getResources().getString(R.string.index_sum_profit));
            set2.setColor(Color.RED);
            set2.setLineWidth(2f);
            set2.setFillAlpha(65);
            set2.setDrawCircles(true);
            set2.setCircleColor(Color.RED);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
            dataSets.add(set2);

            // Pairs the date labels with both datasets in a single chart object.
            LineData data = new LineData(xVals, dataSets);
            // Any earlier data is cleared before the new data is set.
            mChart.clear();
            mChart.setData(data);
            // Per-point value labels are hidden; only the lines, circles and axes are drawn.
            mChart.setDrawYValues(false);
            mChart.setDescription(getResources().getString(R.string.user_detailed_statistics_profit_trend));
        }
    }

    private void setData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add((i) + "");
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            float mult = (range + 1);
            float val = (float) (Math.random() * mult) + 3 - 40;
            yVals.add(new Entry(val, i));
        }
        LineDataSet set1 = new LineDataSet(yVals, getResources().getString(R.string.user_sum_profit));
        set1.setColor(Color.BLUE);
        set1.setLineWidth(2f);
        set1.setFillAlpha(65);
        set1.setFillColor(Color.BLUE);
        set1.setDrawCircles(false);

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            float mult = (range + 1);
            float val = (float) (Math.random() * mult) + 3 - 30;
            yVals1.add(new Entry(val, i));
        }
        LineDataSet set2 = new LineDataSet(yVals1, getResources().getString(R.string.index_sum_profit));
        set2.setColor(Color.RED);
        set2.setLineWidth(2f);
        set2.setFillAlpha(65);
        set2.setFillColor(Color.RED);
        set2.setDrawCircles(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        dataSets.add(set2);

        LineData data = new LineData(xVals, dataSets);
        mChart.setData(data);
        mChart.setDrawYValues(false);
        mChart.setDescription(getResources().getString(R.string.user_detailed_statistics_profit_trend));
    }


    /**
     * Binds the rebalancing list (expandable, with pull-to-refresh paging) and the current
     * portfolio list, each with its own empty view. Neither list loads data here; that happens
     * when setFrame first shows its panel.
     */
    private void initWareHouseAndProtfilio() {

        mLayout_tune_warehouse = (LinearLayout) findViewById(R.id.layout_tune_ware_house);
        mLayout_current_portfilio = (LinearLayout) findViewById(R.id.layout_current_protfilio);
        TextView cEmptyView = (TextView) findViewById(R.id.current_empty);
        TextView tEmptyView = (TextView) findViewById(R.id.tune_empty);
        lvWareHouse = (PullToRefreshExpandableListView) findViewById(R.id.listview_tune_warehouse);
        lvWareHouseAdapter = new WareHouseListAdapter(this, lvWareHouseData);
        lvWareHouse.getRefreshableView().setAdapter(lvWareHouseAdapter);
        lvWareHouse.getRefreshableView().setChildDivider(this.getResources().getDrawable(R.drawable.shape_divider_line));

        //Set a listener to be invoked when the list should be refreshed.
        lvWareHouse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                UserService.instance().wareHouse(UserDetailsActivity.this, userId, wareHousePaginator, new Function<List<WareHouse>>() {
                    @Override
                    public void apply(List<WareHouse> t) {
                        // The page index is advanced after a response and before the next pull, so
                        // each pull requests the following page. The results are appended, and the
                        // refresh indicator is closed.
                        wareHousePaginator.setPageIndex(wareHousePaginator.getPageIndex() + 1);
                        lvWareHouseData.addAll(t);
                        lvWareHouseAdapter.notifyDataSetChanged();
                        lvWareHouse.onRefreshComplete();
                    }
                });
            }
        });

        // The empty view goes on the inner ExpandableListView returned by getRefreshableView.
        lvWareHouse.getRefreshableView().setEmptyView(tEmptyView);

        lvPortlifio = (PullToRefreshListView) findViewById(R.id.listview_current_portfolio);
        lvPortlifioAdapter = new CurrentPortfilioListAdapter(this, lvPortlifioData);
        lvPortlifio.setAdapter(lvPortlifioAdapter);
        lvPortlifio.setEmptyView(cEmptyView);

    }

    private TextView txDialogTitle;
    private EditText etDialogValue;

    /**
     * Called by the Activity's managed dialog mechanism only the first time a given id is shown.
     * The title and value views are cached in fields here for onPrepareDialog to refill.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ID_FOLLOW_BUY:
                // listPostion selects the portfolio row whose follow-buy dialog is built.
                dialog = lvPortlifioAdapter.createFollowBuyDialog(listPostion);
                txDialogTitle = (TextView) dialog.findViewById(R.id.follow_buy_title);
                etDialogValue = (EditText) dialog.findViewById(R.id.invest_value);
                break;
            default:
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_ID_FOLLOW_BUY:
                lvPortlifioAdapter.prepareFollowBuyDialog(dialog, listPostion);
                CurrentPortfilio data = (CurrentPortfilio) lvPortlifioAdapter.getItem(listPostion);
                String name = this.getResources().getString(R.string.sl_follow_buy_dialog_title, data.getName());
                txDialogTitle.setText(name);
                // Prefills the amount with the row's current investment value as plain integer
                // text.
                etDialogValue.setText(Integer.toString(data.getInvestmentValue()));
                break;
            default:
                break;
        }
    }


    /**
     * 切换框架
     *
     * @param frameType
     */
    private void setFrame(int frameType) {

        switch (frameType) {
            case FRAME_TYPE_STATISTIC:
                this.mLayout_statistic.setVisibility(View.VISIBLE);
                this.mLayout_tune_warehouse.setVisibility(View.GONE);
                this.mLayout_current_portfilio.setVisibility(View.GONE);
                mLayout_theme_info.setVisibility(View.GONE);
                break;
            case FRAME_TYPE_TUNE_WAREHOUSE:
                mLayout_statistic.setVisibility(View.GONE);
                mLayout_theme_info.setVisibility(View.GONE);
                mLayout_tune_warehouse.setVisibility(View.VISIBLE);
                mLayout_current_portfilio.setVisibility(View.GONE);
                setTuneWareData();
                lvWareHouseAdapter.notifyDataSetChanged();
                break;

            case FRAME_TYPE_PROTFILIO:
                mLayout_statistic.setVisibility(View.GONE);
                mLayout_theme_info.setVisibility(View.GONE);
                mLayout_tune_warehouse.setVisibility(View.GONE);
                mLayout_current_portfilio.setVisibility(View.VISIBLE);
                setPortfilioData();
                lvPortlifioAdapter.notifyDataSetChanged();
                break;

            case FRAME_TYPE_THEME_INFO:
                mLayout_statistic.setVisibility(View.GONE);
                mLayout_theme_info.setVisibility(View.VISIBLE);
                mLayout_tune_warehouse.setVisibility(View.GONE);
                mLayout_current_portfilio.setVisibility(View.GONE);
                // Clearing the cursor makes setThemeInfo replace the feed with its first page
                // instead of appending.
                rTime = null;
                setThemeInfo();
                break;

            default:
                break;
        }
    }

    void setTuneWareData() {

        if (CommonUtils.ISFAKE) {
            //组装假数据
            int itmeNumber = 1;
            for (int i = 0; i < 20; i++) {
                WareHouse wh = new WareHouse();

                wh.setWareHouseName("费雷格木组合" + i);
                wh.setTuneTime("2014-12-" + i);
                List<WareHouse.WareHouseItem> whits = new ArrayList<WareHouse.WareHouseItem>();
                wh.setWhits(whits);
                ++itmeNumber;
                if (itmeNumber > 11) {
                    itmeNumber = 1;
                }

                for (int j = 0; j < itmeNumber; j++) {

                    WareHouse.WareHouseItem whi = new WareHouse.WareHouseItem();
                    whi.setStockName("海澜之家  " + j);
                    whi.setStockCode("SH" + i + j + j);
                    whi.setOldRatio(j);
                    whi.setTunedRatio(itmeNumber);
                    whits.add(whi);
                }

                lvWareHouseData.add(wh);
            }

        } else {
            // Loads only when the list is empty, so switching back to this panel does not fetch
            // again. The first page is passed to the adapter's refresh, and the page index moves
            // on so later pulls continue from page two.
            if (lvWareHouseData.isEmpty()) {
                UserService.instance().wareHouse(this, userId, wareHousePaginator, new Function<List<WareHouse>>() {
                    @Override
                    public void apply(List<WareHouse> t) {
                        wareHousePaginator.setPageIndex(wareHousePaginator.getPageIndex() + 1);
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
                cr.setOwner("demo_owner");
                cr.setName("niu zuhe");
                cr.setAnnualYield(37f);
                lvPortlifioData.add(cr);
            }
        } else {

            // As with rebalancing history, the search runs only while the list is empty. The
            // paging state lives in portPaginator, which is shared with ListCallback.
            if (lvPortlifioData.isEmpty()) {
                // The search is restricted to portfolios created by the viewed user.
                portCriteria.createUserId = userId;

                PortfolioService.instance().search(this, portCriteria, portPaginator, new PortfolioService.ListCallback<CurrentPortfilio>(this, portPaginator) {
                    @Override
                    public void refresh(ArrayList<CurrentPortfilio> rs) {
                        lvPortlifioAdapter.refresh(rs);
                    }
                });
            }
        }
    }

    /**
     * 组装用户详情
     */
    void setUserDetails() {

        if (CommonUtils.ISFAKE) {
            mUd = new UserDetails();
            mUd.setUserName("DEMO_USER");
            mUd.setFans(147);
            mUd.setFollower(258);
            mUd.setCratedPortfilio(5);
            mUd.setMaxDeficit(-0.048f);
            mUd.setMaxProfit(0.6412f);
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
        } else if (!isDownLoaded) {//从服务端获取用户详情
            AppContext appContext = (AppContext) getApplication();
            mUd = new UserDetails();
            if (appContext.getmUserDTO() != null) {
                UserDTO userDto = appContext.getmUserDTO();

                // userId is normally already set by onCreate. The DTO's id, name and avatar are
                // used only when userId is still null or 0.
                if (userId != null && userId != 0) {
                    mUd.setId(userId);
                } else {
                    mUd.setId(userDto.getUserID());
                    mUd.setUserName(userDto.getNickName());
                    mUd.setFace(userDto.getAvatarUrl());
                }

                // The response is copied field by field into the existing mUd, so the id chosen
                // above is kept and not taken from the response.
                UserService.instance().details(this, mUd.getId(), new Function<UserDetails>() {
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
                        mUd.setUserName(t.getUserName());
                        mUd.setFace(t.getFace());
                        mUd.setBeFollower(t.isBeFollower());

                        // The flag must be set before re-entering, or the call would request the
                        // details again in an endless loop.
                        isDownLoaded = true;
                        setUserDetails();
                    }

                });
            } else {
                UIHelper.showActivityWithFinish(this, LoginActivity.class);
            }
        } else {
            // Render pass; it only runs after the details response, when initFrameButton has
            // already bound the views used here.
            fansNumberView.setText(Integer.toString(mUd.getFans()));
            followersNumberView.setText(Integer.toString(mUd.getFollower()));
            setTextView(R.id.transaction_data, Integer.toString(mUd.getTranscation()));
            setTextView(R.id.profit_of_year_data, CommonUtils.transferFloatToPercent(mUd.getProtfilioOfYear()));
            setTextView(R.id.uesr_details_profit_month, CommonUtils.transferFloatToPercent(mUd.getProtfilioOfMonth()));
            setTextView(R.id.protfolio_style, getPStyle(mUd.getPortfolioStyle()));
            setTextView(R.id.portfolio_max, CommonUtils.transferFloatToPercent(mUd.getMaxProfit()));
            // Risk ranks "0", "1" and "2" map to low, medium and high labels, and a blank rank
            // shows "--". Any other non-blank value leaves the field as it was.
            if (StringUtils.isNotBlank(mUd.getRiskRank())) {
                if ("0".equalsIgnoreCase(mUd.getRiskRank())) {
                    setTextView(R.id.portfolio_risk, "低");
                } else if ("1".equalsIgnoreCase(mUd.getRiskRank())) {
                    setTextView(R.id.portfolio_risk, "中");
                } else if ("2".equalsIgnoreCase(mUd.getRiskRank())) {
                    setTextView(R.id.portfolio_risk, "高");
                }
            } else {
                setTextView(R.id.portfolio_risk, "--");
            }
            setTextView(R.id.deficit_max, CommonUtils.transferFloatToPercent(mUd.getMaxDeficit()));
            setTextView(R.id.portfolio_created, Integer.toString(mUd.getCratedPortfilio()));
            setTextView(R.id.user_name, mUd.getUserName());

            // Viewing one's own profile hides the follow and chat buttons, matching the early
            // return in onLike.
            if (mUd.getId() == CommonUtils.getUserId(this)) {
                likeButton.setVisibility(View.GONE);
                chatButton.setVisibility(View.GONE);
            }

            if (mUd.isBeFollower()) {
                likeButton.setImageResource(R.drawable.followed_button);
            }

            // The avatar is then loaded from mUd's face URL with the image loader built on this
            // activity's request queue.
            userHead.setImageResource(R.drawable.head_default);
            userHead.setImageUrl(mUd.getFace(), ImageLoaderUtil.getPortImageLoader(requestQueue));

            //设置主题
            initThemeButton();
        }
    }

    /**
     * Loads the related feed, 20 items at a time, with rTime as the paging cursor. With no cursor
     * the list is replaced; with a cursor the results are appended. Either way the pull-to-refresh
     * indicator is closed, and a null result leaves the list unchanged.
     */
    private void setThemeInfo() {
        UserService.instance().related(this, userId, 20, rTime, new Function<HomeFeedResultDTO>() {
            @Override
            public void apply(HomeFeedResultDTO t) {
                lvThemeInfo.onRefreshComplete();
                if (t != null) {
                    if (rTime == null) {
                        lvThemeInfoData.clear();
                    }

                    rTime = t.getNextEndTime();
                    lvThemeInfoData.addAll(t.getHomeFeedList());
                    lvThemeInfoAapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * One listener for all frame buttons and the two count labels; it dispatches by comparing view
     * references. The count labels open UserListActivity for this user's fans or the accounts they
     * follow, and they read mUd's user name.
     */
    private View.OnClickListener mFrameOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mFramebtn_static) {
                setFrame(FRAME_TYPE_STATISTIC);
            } else if (v == mFramebtn_tune_warehouse) {
                setFrame(FRAME_TYPE_TUNE_WAREHOUSE);
            } else if (v == mFramebtn_portfolio) {
                setFrame(FRAME_TYPE_PROTFILIO);
            } else if (v == mFramebtn_theme) {
                setFrame(FRAME_TYPE_THEME_INFO);
            } else if (v == fansNumberView) {
                // UserListActivity receives the user name, userId and a list type of "fans" or
                // "follows".
                Intent intent = new Intent(UserDetailsActivity.this, UserListActivity.class);
                intent.putExtra("user_name", mUd.getUserName());
                intent.putExtra("user_id", userId);
                intent.putExtra("user_type", "fans");
                startActivity(intent);
            } else if (v == followersNumberView) {
                Intent intent = new Intent(UserDetailsActivity.this, UserListActivity.class);
                intent.putExtra("user_name", mUd.getUserName());
                intent.putExtra("user_id", userId);
                intent.putExtra("user_type", "follows");
                startActivity(intent);
            }
        }
    };

    /**
     * Has the android:onClick signature and simply closes this screen.
     */
    public void onClickBack(View view) {
        finish();
    }
}
