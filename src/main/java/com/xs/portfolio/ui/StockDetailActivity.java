/*
 * Shows one stock's detail screen: a header of quote figures, a chart page rendered in one of two
 * WebViews, and three switchable lists of related portfolios, news and announcements. onCreate
 * strips exchange prefixes from the incoming code, wires the views, requests the quote header
 * through Volley and builds the lists; each list requests data only while it is empty, except that
 * pulling the news list fetches its next page. The chart pages talk back by navigating to js:"..."
 * URLs, which the WebView clients turn into orientation requests or stored period changes. A
 * rotation then swaps the small and full-size WebViews, and every finished page load calls
 * window.drawChart with the stock code and the shared chartShowingPeriod. Java reaches the page
 * through javascript: URLs, with drawChart arguments escaped by escapeJsString.
 */
package com.xs.portfolio.ui;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.CurrentPortfilioListAdapter;
import com.xs.portfolio.adapter.ListHomeAdapter;
import com.xs.portfolio.bean.CurrentPortfilio;
import com.xs.portfolio.bean.HomeFeed;
import com.xs.portfolio.bean.HomeFeedResultDTO;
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
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The click listeners and result callbacks read the view fields below, which are set only by the
 * init methods called from onCreate.
 */
public class StockDetailActivity<Bitmap> extends BaseActivity {
    // Tag
    private static final String TAG = "StockDetailActivity";

    // webview
    WebView webSmall;
    WebView webLarge;
    /**
     * Period shared by both chart views: the tab buttons and the full-size chart's commands write
     * it, and drawChartJs passes it to every redraw, so a period picked in landscape is kept when
     * the small chart reloads. Values used here are 1d, 5d, 1day, 1week and 1month.
     */
    String chartShowingPeriod = "1d";
    String chartSize = "small";
    /**
     * Local asset page loaded into both WebViews; reloading it, as showFullChartView does, is what
     * triggers a fresh drawChart call from onPageFinished.
     */
    String chartHtml = "file:///android_asset/klinehtmls/mobile-chart.html";
    /**
     * Inserted into the drawChart call as st_color without going through escapeJsString, unlike
     * the other arguments.
     */
    String stockShowColor = "light";
    /**
     * Only read by supportNewChart, where null or any value other than "old" counts as supporting
     * the new chart.
     */
    String chartSupportState;

    // button
    Button btnHourKline;
    Button btnDayKline;
    Button btnWeekKline;
    Button btnMonthKline;

    Button btnRelatedportfolio;
    Button btnNews;
    Button btnAnnounce;
    ImageButton likeButton;

    private LinearLayout mLayout_current_portfilio;
    private LinearLayout mLayout_stock_news;
    private LinearLayout mLayout_stock_announce;

    // TextView
    TextView txvCurrentPrice;
    TextView txvChangePrice;

    TextView txvStockName;
    TextView txvChangePercentage;
    TextView txvUpdateTime;
    TextView txvOpenPrice;
    TextView txvClosePrice;
    TextView txvHighestPrice;
    TextView txvLowestPrice;
    TextView txvVolume;
    TextView txvPeRatio;
    TextView txvPrice;
    TextView txvCapitalization;

    // Stock Detail Data Model
    String stockCode = "000023";
    /**
     * Null until the header request succeeds; onShare passes it as it is and onLike does nothing
     * while it is null.
     */
    StockHeadInfoDTO stockHeadInfoDTO;

    private PullToRefreshListView lvPortlifio;
    private CurrentPortfilioListAdapter lvPortlifioAdapter;
    /**
     * List instance handed to the portfolio adapter; loadPortfilioData requests data only while it
     * is empty.
     */
    private List<CurrentPortfilio> lvPortlifioData = new ArrayList<CurrentPortfilio>();

    private ListHomeAdapter announceHomeAdapter;
    private ListHomeAdapter newsHomeAdapter;
    /**
     * Feed lists shared with the two ListHomeAdapter instances; the callbacks append each fetched
     * page to them, and nothing in this class clears them.
     */
    private List<HomeFeed> annouceHomeFeedList = new ArrayList<>();
    private List<HomeFeed> newsHomeFeedList = new ArrayList<>();

    private PullToRefreshListView listview_stock_announce;
    private PullToRefreshListView listview_stock_news;

    /**
     * Start offset for the portfolio request; it is private and never reassigned, so every
     * portfolio request asks from 0.
     */
    private Integer portfolioStart = 0;

    /**
     * Separate paginators keep the news and announcement lists at their own page positions;
     * onCreate sets both page sizes to 30.
     */
    private Paginator annoucePaginator = new Paginator();
    private Paginator newsPaginator = new Paginator();

    /**
     * Runs with each announcement page result: advances the page index by one so the next request
     * asks for the following page, appends the items, ends the pull-refresh spinner and resizes
     * the list to its content with 30 pixels of padding per row. A null result changes nothing,
     * leaving the page index where it was.
     */
    Function<HomeFeedResultDTO> annoucefun = new Function<HomeFeedResultDTO>() {
        @Override
        public void apply(HomeFeedResultDTO result) {
            if (result != null) {
                int pageIndex = annoucePaginator.getPageIndex() + 1;
                annoucePaginator.setPageIndex(pageIndex);
                annouceHomeFeedList.addAll(result.getHomeFeedList());
                announceHomeAdapter.notifyDataSetChanged();
                listview_stock_announce.onRefreshComplete();
                isShowDialog = true;
                setListViewHeight(listview_stock_announce, 30);
            }
        }
    };


    /**
     * Same steps as annoucefun for news, but the list is resized with 120 pixels of padding per
     * row.
     */
    Function<HomeFeedResultDTO> newsfun = new Function<HomeFeedResultDTO>() {
        @Override
        public void apply(HomeFeedResultDTO result) {
            if (result != null) {
                int pageIndex = newsPaginator.getPageIndex() + 1;
                newsPaginator.setPageIndex(pageIndex);
                newsHomeFeedList.addAll(result.getHomeFeedList());
                newsHomeAdapter.notifyDataSetChanged();
                listview_stock_news.onRefreshComplete();
                setListViewHeight(listview_stock_news, 120);
                isShowDialog = true;
            }
        }
    };

    /**
     * Order matters: page sizes are set before any fetch, the layout is inflated before any
     * findViewById, and the chart pages are loaded after stockCode is final because their
     * onPageFinished draws with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        annoucePaginator.setPageSize(30);
        newsPaginator.setPageSize(30);

        setContentView(R.layout.activity_stock_detail);

        // The extra may carry an exchange prefix; lowercasing and removing every "sh" and "sz"
        // turns "SH600000" into "600000". Without a non-blank extra the default code 000023 stays.
        String code = getIntent().getStringExtra("stockCode");
        if (StringUtils.isNotBlank(code)) {
            code = code.toLowerCase().replaceAll("sh", "").toLowerCase().replaceAll("sz", "");
            stockCode = code;
        }

        initWebView();
        initButton();
        initTextView();

        // The header request is sent before the lists are built; its callback touches only the
        // header views and likeButton, which initTextView has already found.
        loadData();
        initFrame();


    }

    /**
     * Binds the three panes to their adapters and empty views. Only the portfolio pane is made
     * visible and loaded here; news and announcements load when their tab is first chosen, and
     * only the news list gets a pull-to-refresh listener.
     */
    private void initFrame() {
        //init  portfilio
        mLayout_current_portfilio = (LinearLayout) findViewById(R.id.layout_current_protfilio);
        mLayout_current_portfilio.setVisibility(View.VISIBLE);
        TextView cEmptyView = (TextView) findViewById(R.id.current_empty);
        lvPortlifio = (PullToRefreshListView) findViewById(R.id.listview_current_portfolio);
        lvPortlifio.setEmptyView(cEmptyView);
        lvPortlifioAdapter = new CurrentPortfilioListAdapter(this, lvPortlifioData);
        lvPortlifio.setAdapter(lvPortlifioAdapter);
        loadPortfilioData();

        //init news
        mLayout_stock_news = (LinearLayout) findViewById(R.id.layout_stock_news);
        newsHomeAdapter = new ListHomeAdapter(this, newsHomeFeedList);
        listview_stock_news = (PullToRefreshListView) findViewById(R.id.listview_stock_news);
        TextView newsEmptyView = (TextView) findViewById(R.id.stock_news_empty);
        listview_stock_news.setEmptyView(newsEmptyView);

        // 设置适配器
        listview_stock_news.setAdapter(newsHomeAdapter);
        // Pulling the news list calls loadNews, whose isRefreshing check lets it fetch even when
        // the list already has items.
        PullToRefreshBase.OnRefreshListener<ListView> newsOnrefresh = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNews();
            }
        };
        listview_stock_news.setOnRefreshListener(newsOnrefresh);

        //init announce
        mLayout_stock_announce = (LinearLayout) findViewById(R.id.layout_stock_announce);
        announceHomeAdapter = new ListHomeAdapter(this, annouceHomeFeedList);
        listview_stock_announce = (PullToRefreshListView) findViewById(R.id.listview_stock_announce);
        TextView announceEmptyView = (TextView) findViewById(R.id.stock_announce_empty);
        listview_stock_announce.setEmptyView(announceEmptyView);
        listview_stock_announce.setAdapter(announceHomeAdapter);
    }

    /**
     * Requests related portfolios only while lvPortlifioData is empty. The callback hands the rows
     * to the adapter and resizes the list with 10 pixels of padding per row.
     */
    private void loadPortfilioData() {
        if (lvPortlifioData.isEmpty()) {
            // Inherited flag cleared before this request; the feed callbacks set it back to true.
            isShowDialog = false;
            StockService.instance().portfolios(this, stockCode, portfolioStart, new StockService.PortfoliosListCallback<CurrentPortfilio>(this, portfolioStart) {
                @Override
                public void refresh(ArrayList<CurrentPortfilio> rs) {
                    lvPortlifioAdapter.refresh(rs);
                    lvPortlifioAdapter.notifyDataSetChanged();
                    setListViewHeight(lvPortlifio, 10);
                }
            });

        }
    }

    private void loadAnnounce() {
        // Announcements have no pull-to-refresh listener, so this runs only from the tab click and
        // requests data only while the list is still empty.
        if (annouceHomeFeedList.isEmpty()) {
            StockInfoService.StockInfoCriteria criteria = new StockInfoService.StockInfoCriteria();
            criteria.code = stockCode;
            criteria.type = StockInfoType.announce.getValue();
            StockInfoService.instance().announce(this, criteria, annoucePaginator, annoucefun);

        }
    }

    private void loadNews() {
        // Same guard as loadAnnounce. This is also the news pull-to-refresh handler, so a refresh
        // always fetches the next page.
        if (newsHomeFeedList.isEmpty() || listview_stock_news.isRefreshing()) {
            // Criteria differ from loadAnnounce only in type; the paginator supplies the page,
            // which newsfun advances after each result.
            StockInfoService.StockInfoCriteria criteria = new StockInfoService.StockInfoCriteria();
            criteria.code = stockCode;
            criteria.type = StockInfoType.news.getValue();
            StockInfoService.instance().news(this, criteria, newsPaginator, newsfun);

        }
    }

    /**
     * Sizes a list inside a scrolling layout to show every row at once: each row view is built by
     * the adapter, measured unconstrained and padded by pedHeight, then the dividers between rows
     * are added. Example: 3 rows of 40 px, pedHeight 10 and 1 px dividers give 3 × (40 + 10) + 1 ×
     * 2 = 152 px, which is set on both the inner ListView and its pull-to-refresh wrapper.
     */
    public void setListViewHeight(PullToRefreshListView pullToRefreshListView, Integer pedHeight) {
        ListView listView = pullToRefreshListView.getRefreshableView();
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
                totalHeight += pedHeight;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);

            ViewGroup.LayoutParams pullParams = pullToRefreshListView.getLayoutParams();
            pullParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            pullToRefreshListView.setLayoutParams(pullParams);

        }
    }


    /**
     * The small chart is shown in portrait and the large one in landscape; both load the same
     * page, and drawChartJs tells them apart only by comparing against webSmall.
     */
    private void initWebView() {
        webSmall = (WebView) findViewById(R.id.web_small);
        initSmallWebView(webSmall);

        webLarge = (WebView) findViewById(R.id.web_large);
        initLargeWebView(webLarge);
    }

    /**
     * Sets up the portrait chart: JavaScript and file access let the local asset page run, caching
     * is off, and the client handles one command from the page, js:"big", which asks for
     * landscape. Every other URL is loaded into this same view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSmallWebView(WebView webView) {
        WebSettings settings = webView.getSettings();

        webView.clearCache(true); // 防止缓存造成的影响
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading");
                boolean urlLoaded = false;
                try {
                    // Commands arrive URL-encoded, so the quotes in js:"big" are compared after
                    // decoding.
                    String decodedUrl = URLDecoder.decode(url, "utf-8");
                    if (decodedUrl.equals(String.format("js:\"%s\"", "big"))) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        urlLoaded = true;
                    } else {
                        // Returning true after loading the URL here keeps the navigation inside
                        // this WebView.
                        view.loadUrl(url);
                        urlLoaded = true;
                    }
                } catch (UnsupportedEncodingException e) {
                    // If UTF-8 decoding is reported unsupported, the default WebViewClient
                    // decision applies.
                    urlLoaded = super.shouldOverrideUrlLoading(view, url);
                }
                return urlLoaded;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished load, including the first load from initSmallWebView and reloads
                // from disableShowFullChartView, redraws the chart with the current code and
                // period.
                drawChartJs(view);
                Log.d(TAG, "onPageFinished");
            }
        });

        webView.loadUrl(chartHtml);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initLargeWebView(WebView webView) {
        WebSettings settings = webView.getSettings();

        webView.clearCache(true); // 防止缓存造成的影响
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());


        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading");
                boolean urlLoaded = false;
                try {
                    String decodedUrl = URLDecoder.decode(url, "utf-8");
                    if (("js:\"close\"").equals(decodedUrl)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        urlLoaded = true;
                    } else if (String.format("js:\"%s\"", "1d").equals(decodedUrl)) {
                        chartShowingPeriod = "1d";
                        urlLoaded = true;
                    } else if (String.format("js:\"%s\"", "5d").equals(decodedUrl)) {
                        chartShowingPeriod = "5d";
                        urlLoaded = true;
                    } else if (String.format("js:\"%s\"", "1day").equals(decodedUrl)) {
                        chartShowingPeriod = "1day";
                        urlLoaded = true;
                    } else if (String.format("js:\"%s\"", "1week").equals(decodedUrl)) {
                        chartShowingPeriod = "1week";
                        urlLoaded = true;
                    } else if (String.format("js:\"%s\"", "1month").equals(decodedUrl)) {
                        chartShowingPeriod = "1month";
                        urlLoaded = true;
                    } else {
                        urlLoaded = super.shouldOverrideUrlLoading(view, url);
                    }
                } catch (UnsupportedEncodingException e) {
                    urlLoaded = super.shouldOverrideUrlLoading(view, url);
                }
                return urlLoaded;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                drawChartJs(view);
                Log.d(TAG, "onPageFinished");
            }
        });

        webView.loadUrl(chartHtml);
    }

    /**
     * The first button in each group starts disabled because it matches the initial state, the 1d
     * chart period and the portfolio pane; in both groups a disabled button marks the current
     * selection.
     */
    private void initButton() {
        btnHourKline = (Button) findViewById(R.id.btn_hourKline);
        btnDayKline = (Button) findViewById(R.id.btn_dayKline);
        btnWeekKline = (Button) findViewById(R.id.btn_weekKline);
        btnMonthKline = (Button) findViewById(R.id.btn_monthKline);
        //set First Button Disabled
        btnHourKline.setEnabled(false);

        btnRelatedportfolio = (Button) findViewById(R.id.relatedportfolio_btn);
        btnNews = (Button) findViewById(R.id.news_btn);
        btnAnnounce = (Button) findViewById(R.id.announce_btn);
        //set First Button Disabled
        btnRelatedportfolio.setEnabled(false);

        btnRelatedportfolio.setOnClickListener(frameButtonOnClick);
        btnNews.setOnClickListener(frameButtonOnClick);
        btnAnnounce.setOnClickListener(frameButtonOnClick);

        btnHourKline.setOnClickListener(tabButtonOnClick);
        btnDayKline.setOnClickListener(tabButtonOnClick);
        btnWeekKline.setOnClickListener(tabButtonOnClick);
        btnMonthKline.setOnClickListener(tabButtonOnClick);

    }


    /**
     * Disables the tapped period button, re-enables the other three, stores the period and tells
     * the small chart to switch through window.changePeriod; for example the week button stores
     * "1week", so later redraws keep it.
     */
    private View.OnClickListener tabButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            if (v == btnHourKline) {
                btnDayKline.setEnabled(true);
                btnWeekKline.setEnabled(true);
                btnMonthKline.setEnabled(true);
                chartShowingPeriod = "1d";
                changePeriod(webSmall, "1d");
            } else if (v == btnDayKline) {
                btnHourKline.setEnabled(true);
                btnWeekKline.setEnabled(true);
                btnMonthKline.setEnabled(true);
                chartShowingPeriod = "1day";
                changePeriod(webSmall, "1day");
            } else if (v == btnWeekKline) {
                btnHourKline.setEnabled(true);
                btnDayKline.setEnabled(true);
                btnMonthKline.setEnabled(true);
                chartShowingPeriod = "1week";
                changePeriod(webSmall, "1week");
            } else if (v == btnMonthKline) {
                btnHourKline.setEnabled(true);
                btnDayKline.setEnabled(true);
                btnWeekKline.setEnabled(true);
                chartShowingPeriod = "1month";
                changePeriod(webSmall, "1month");
            }

        }
    };

    /**
     * Shows the chosen pane, hides the other two and calls its load method; each load method
     * decides on its own whether a request is needed, so switching back to a filled list does not
     * fetch it again.
     */
    private View.OnClickListener frameButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            if (v == btnRelatedportfolio) {
                btnNews.setEnabled(true);
                btnAnnounce.setEnabled(true);
                mLayout_current_portfilio.setVisibility(View.VISIBLE);
                mLayout_stock_news.setVisibility(View.GONE);
                mLayout_stock_announce.setVisibility(View.GONE);
                loadPortfilioData();
            } else if (v == btnNews) {
                btnRelatedportfolio.setEnabled(true);
                btnAnnounce.setEnabled(true);
                mLayout_stock_news.setVisibility(View.VISIBLE);
                mLayout_current_portfilio.setVisibility(View.GONE);
                mLayout_stock_announce.setVisibility(View.GONE);
                loadNews();

            } else if (v == btnAnnounce) {
                btnRelatedportfolio.setEnabled(true);
                btnNews.setEnabled(true);
                mLayout_stock_announce.setVisibility(View.VISIBLE);
                mLayout_current_portfilio.setVisibility(View.GONE);
                mLayout_stock_news.setVisibility(View.GONE);
                loadAnnounce();
            }

        }
    };


    /**
     * Only looks up the header views here; their text is filled by the loadData response.
     */
    private void initTextView() {
        txvCurrentPrice = (TextView) findViewById(R.id.txv_current_price);
        txvChangePrice = (TextView) findViewById(R.id.txv_change_price);
        txvChangePercentage = (TextView) findViewById(R.id.txv_change_percentage);
        txvUpdateTime = (TextView) findViewById(R.id.txv_update_time);
        txvOpenPrice = (TextView) findViewById(R.id.txv_open_price);
        txvClosePrice = (TextView) findViewById(R.id.txv_last_close);
        txvHighestPrice = (TextView) findViewById(R.id.txv_highest_price);
        txvLowestPrice = (TextView) findViewById(R.id.txv_lowest_price);
        txvPeRatio = (TextView) findViewById(R.id.txv_pe_ratio);

        txvVolume = (TextView) findViewById(R.id.txv_volume);
        txvPrice = (TextView) findViewById(R.id.txv_price);
        txvCapitalization = (TextView) findViewById(R.id.txv_capitalization);
        //set title and follow button
        txvStockName = (TextView) findViewById(R.id.stock_name);
        likeButton = (ImageButton) findViewById(R.id.like);

    }

    public void onClickBack(View view) {
        this.finish();
    }

    /**
     * Requests the quote header for stockCode and the current user, with a progress dialog shown
     * until either listener runs. Only the first quote in the response is used, and it is kept in
     * stockHeadInfoDTO for sharing and following.
     */
    private void loadData() {
        showProgressDialog();
        StockRequestFactory.getInstance()
                .createStockHeaderRequest(stockCode, CommonUtils.getUserId(this), StockDetailActivity.this,
                        new Response.Listener<StockHeadInfoResultDTO>() {
                            @Override
                            public void onResponse(StockHeadInfoResultDTO response) {
                                dismissProgressDialog();
                                StockHeadInfoDTO stockHeader = response.getQuotes().get(0);
                                stockHeadInfoDTO = stockHeader;
                                txvCurrentPrice.setText(formatDouble(stockHeader.getCurrent()));
                                txvChangePrice.setText(formatDouble(stockHeader.getChange()));
                                txvChangePercentage.setText(formatDouble(stockHeader.getPercentage()) + "%");

                                Resources resource = getResources();
                                ColorStateList cslGreen = resource.getColorStateList(R.color.default_light_green);
                                ColorStateList cslRed = resource.getColorStateList(R.color.default_red);

                                // change color
                                if (stockHeader.getChange() >= 0) {
                                    // A change of zero or more is shown in red with a "+" prefix
                                    // on both change fields, e.g. 0.5 becomes "+0.50" and 1.23
                                    // percent becomes "+1.23%"; a negative change is shown in
                                    // green, its minus sign coming from formatDouble.
                                    txvCurrentPrice.setTextColor(cslRed);
                                    txvChangePrice.setText("+" + txvChangePrice.getText());
                                    txvChangePrice.setTextColor(cslRed);
                                    txvChangePercentage.setText("+" + txvChangePercentage.getText());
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
                                // Volume and capitalization are scaled into 万 and 亿 units by
                                // formatVolume.
                                txvVolume.setText(formatVolume(stockHeader.getVolume()));
                                txvPeRatio.setText(formatDouble(stockHeader.getPeRatio()));

                                // The txvPrice view shows the value from getPb.
                                txvPrice.setText(formatDouble(stockHeader.getPb()));
                                txvCapitalization.setText(formatVolume(stockHeader.getCapitalization()));
                                txvStockName.setText(stockHeader.getName());
                                // The follow icon reflects the state at load time; later toggles
                                // are applied by fun.
                                if (stockHeadInfoDTO.isFollower()) {
                                    likeButton.setImageResource(R.drawable.followed_button);
                                } else {
                                    likeButton.setImageResource(R.drawable.head_protfolio_like);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the header views keep their layout defaults and
                                // stockHeadInfoDTO stays null, so onLike does nothing.
                                dismissProgressDialog();
                                showToastOnly(error.getMessage());
                            }
                        });
    }

    /**
     * Passes stockHeadInfoDTO as it is, which is null until the header has loaded.
     */
    public void onShare(View view) {
        ShareService.instance().shareStock(this, stockHeadInfoDTO);
    }


    /**
     * Toggles following for the loaded stock. A user id of 0 is treated as not signed in and leads
     * to LoginActivity; otherwise the follow or unfollow request is chosen from the current
     * isFollower flag and completes through fun.
     */
    public void onLike(View view) {
        if (this.stockHeadInfoDTO != null) {
            Long userId = CommonUtils.getUserId(this);
            if (userId == 0) {
                UIHelper.showActivityWithFinish(this, LoginActivity.class);
            } else {
                boolean follower = this.stockHeadInfoDTO.isFollower();
                if (follower) {
                    FollowService.instance().cancelStock(this, CommonUtils.getUserId(this), this.stockHeadInfoDTO.getStockId().longValue(), fun);
                } else {
                    FollowService.instance().stock(this, CommonUtils.getUserId(this), this.stockHeadInfoDTO.getStockId().longValue(), fun);
                }
            }
        }

    }


    /**
     * Runs when a follow or unfollow request finishes: on success it flips isFollower and swaps
     * the icon to match, so the next onLike sends the opposite request; on failure nothing
     * changes.
     */
    Function<Boolean> fun = new Function<Boolean>() {
        @Override
        public void apply(Boolean success) {
            if (success) {
                boolean follower = stockHeadInfoDTO.isFollower();
                if (follower) {
                    stockHeadInfoDTO.setFollower(false);
                    likeButton.setImageResource(R.drawable.head_protfolio_like);
                } else {
                    stockHeadInfoDTO.setFollower(true);
                    likeButton.setImageResource(R.drawable.followed_button);
                }
            }
        }
    };


    /**
     * Parses the server time string with the legacy Date.parse and shows it as month-day
     * hour:minute:second in 24-hour form behind the 更新于 label.
     */
    private String formatTime(String time) {
        Date date = new Date(Date.parse(time));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        return "更新于：" + simpleDateFormat.format(date);
    }

    /**
     * Formats to two decimals, e.g. 3.14159 gives "3.14"; a null value shows the placeholder "-
     * -".
     */
    private String formatDouble(Double val) {
        String result = "- -";
        if (val != null) {
            result = String.format("%.2f", val);
        }
        return result;
    }

    /**
     * Keeps values under 10 000 as they are and scales larger ones to 万 (10 000) or 亿 (100 000
     * 000) with two decimals: 9999.0 stays "9999.0", 123456.0 gives "12.35 万" and 250000000.0
     * gives "2.50 亿".
     */
    private String formatVolume(Double volume) {
        String vol;
        if (volume < 10000) {
            vol = volume.toString();
        } else if (volume < 100000000) {
            vol = String.format("%.2f", volume / 10000) + " 万";
        } else {
            vol = String.format("%.2f", volume / 100000000) + " 亿";
        }
        return vol;
    }

    /**
     * Calls the page's window.changePeriod without reloading the page; the period comes from fixed
     * literals in tabButtonOnClick and is not passed through escapeJsString.
     */
    private void changePeriod(WebView webView, String period) {
        String command = String.format("javascript:window.changePeriod(\"%s\");", period);
        webView.loadUrl(command);
    }

    /**
     * Identity decides the chart type: webSmall draws "small" and any other view, here webLarge,
     * draws "big", both with stockCode and the shared period.
     */
    private void drawChartJs(WebView webView) {
        if (webView.equals(webSmall)) {
            drawChartJs(webView, stockCode, "small", chartShowingPeriod);
        } else {
            drawChartJs(webView, stockCode, "big", chartShowingPeriod);
        }
    }

    /**
     * Stores the period before redrawing so the shared state and the drawn chart agree.
     */
    private void drawChartJs(WebView webView, String period) {
        this.chartShowingPeriod = period;
        drawChartJs(webView);
    }

    private void drawChartJs(WebView webView, String code, String chartType, String period) {
        getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
        float density = getResources().getDisplayMetrics().density;
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        float height = frame.height() / density;
        float width = frame.width() / density;
        String jsTemplate = "javascript:window.drawChart({" +
                "theme: \"%s\", " +
                "st_color: \"" + stockShowColor + "\", " +
                "symbol: \"%s\", " +
                "type: \"%s\", period: \"%s\" });";

        String theme = "light";

        String command = String.format(jsTemplate, theme, escapeJsString(code),
                escapeJsString(chartType), escapeJsString(period));
        Log.d(TAG, "draw chart command: " + command);
        webView.loadUrl(command);
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Only "old" marks the chart as unsupported; null or any other state counts as supported.
     */
    private boolean supportNewChart() {
        return !"old".equals(chartSupportState);
    }

    /**
     * Used on landscape: hides the small chart and reloads the page in the large one, whose
     * onPageFinished then draws the "big" chart.
     */
    private void showFullChartView() {
        webSmall.setVisibility(View.INVISIBLE);
        webLarge.setVisibility(View.VISIBLE);
        webLarge.loadUrl(this.chartHtml);

    }

    /**
     * The reverse for portrait; reloading the small view redraws it with whatever period the large
     * chart last recorded.
     */
    private void disableShowFullChartView() {
        webSmall.setVisibility(View.VISIBLE);
        webLarge.setVisibility(View.GONE);
        webSmall.loadUrl(this.chartHtml);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // only landscape and portrait requests are passed on
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            super.setRequestedOrientation(requestedOrientation);
        } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Swaps the charts after a rotation, such as one requested by the chart pages; Android calls
     * this only for changes the activity declares it handles and otherwise recreates the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullChartView();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            disableShowFullChartView();
        }
    }


}
