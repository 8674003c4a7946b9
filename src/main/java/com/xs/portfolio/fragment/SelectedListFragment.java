/*
 * Shows a pageable, filterable list of portfolios with a category spinner, a profit-order toggle,
 * a symbol search box and a guide overlay. Each filter change writes into the shared criteria and
 * paginator, then calls resetListData, which asks PortfolioService for page 1. Pulling up calls
 * pullListData, which requests the next page and appends it. Other code can set the static
 * needUpdate flag to request a reload, which onResume carries out. The static SORT_KEY keeps the
 * last chosen sort across instances.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.CurrentPortfilioListAdapter;
import com.xs.portfolio.bean.CurrentPortfilio;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.ui.CreatePortfolioActivity;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.util.GuideManager;
import com.xs.portfolio.widget.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedListFragment extends BaseFragment {


	public static final int DIALOG_ID_FOLLOW_BUY = 0;

	/**
	 * The backing list is handed to the adapter's constructor; pullListData appends later pages to
	 * it directly.
	 */
	private List<CurrentPortfilio> lvPortlifioData = new ArrayList<CurrentPortfilio>();
	private PullToRefreshListView lvPortlifio;
	private CurrentPortfilioListAdapter lvPortlifioAdapter;

	private Spinner mStyleSipnner;
	private ArrayAdapter<String> styleAdapter;
	private EditText mSearchStock;

	private ImageView imgGuide1;
	private ImageView imgGuide2;
	private RelativeLayout rlGuide1;
	private Button btnGuide1;

	private final static String ASC = "ASC";
	private final static String DESC = "DESC";
	private static final int ORDER_BY_PROFIT_ASC = 0;
	private static final int ORDER_BY_PROFIT_DESC = 1;

	private SlidingMenu.FragmentHolder mHolder;

	/**
	 * The current profit direction; the header arrow and the annualRevenue sort both read it.
	 */
	private int mListOrder = ORDER_BY_PROFIT_DESC; /* default to desc */
	private int mSlStyle = 0;

	protected int listPostion = 0;
	private EditText etDialogValue;
	private TextView txDialogTitle;
	
	/**
	 * Because it is static, a new instance's onCreateView reuses the sort key last chosen in the
	 * spinner.
	 */
	private static String SORT_KEY = "top";
	private static boolean needUpdate = false;
	
	private PortfolioService.PortfolioCriteria criteria = new PortfolioService.PortfolioCriteria();
	private Paginator paginator = new Paginator();
	private View fragView;
	private static final int THEME_STYLE_VALUE = 0;
	private View sortView;
	private AppContext appContext;
	private ImageView btnClearSearch;
	private boolean isFromSearch;
	private BaseActivity ctx;
	
	/**
	 * Marks the list for reload on the next onResume; it does not reload immediately.
	 */
	public static void updateData() {
		needUpdate = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_selected_list,
				container, false);
		sortView = fragView.findViewById(R.id.sort);
		appContext = (AppContext) getActivity().getApplication();
		// ctx is assigned before the init calls because the spinner adapter and the guide methods
		// use it.
		ctx = (BaseActivity) getActivity();
		initMain();
		initEditText();
		initGuide();
		initPortfolioList();
		initSpinner();
		initGroupOrder();
		// The starting sort comes from the static SORT_KEY in ascending order. The user id is put
		// into the criteria here, before onStart runs the first search.
		paginator.setSort(SORT_KEY);
		paginator.setDir(ASC);
		criteria.userId = CommonUtils.getUserId(ctx);
		return fragView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement SlidingMenu.FragmentHolder, the failure is only
			// logged and toggleMenu does nothing.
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
		ImageButton newPortfolio = (ImageButton) fragView
				.findViewById(R.id.sl_add_new_portfolio);
		// The add button is shown only when the authority check for code 1004 returns true.
		newPortfolio.setVisibility(AuthorityUtil.getAuthorityValue(1004) ? View.VISIBLE
				: View.GONE);
		ImageButton btnToggoleMenu = (ImageButton) fragView
				.findViewById(R.id.btn_toggle_menu);
		btnToggoleMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu(v);
			}
		});
	}

	/**
	 * All four guide views dismiss the overlay the same way, through hideGuide1.
	 */
	private void initGuide() {
		rlGuide1 = (RelativeLayout) fragView.findViewById(R.id.rl_guide1);
		rlGuide1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideGuide1();
			}
		});
		
		imgGuide1 = (ImageView) fragView.findViewById(R.id.img_guide1);
		imgGuide1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideGuide1();
			}
		});
		imgGuide2 = (ImageView) fragView.findViewById(R.id.img_guide2);
		imgGuide2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideGuide1();
			}
		});

		btnGuide1 = (Button) fragView.findViewById(R.id.btn_guide1);
		btnGuide1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideGuide1();
			}
		});
	}

	private void hideGuide1() {
		rlGuide1.setVisibility(View.GONE);
		// Stores a false status under guide_follow_portfolio, the same key resetListData checks
		// before showing the overlay again.
		GuideManager.instance().setSlideGuideStatus("guide_follow_portfolio", false, ctx);
	}

	/**
	 * Reuses the first overlay container but swaps in the second image, and records the
	 * guide_followed_portfolio key.
	 */
	public void showGuide2() {
		rlGuide1.setVisibility(View.VISIBLE);
		imgGuide1.setVisibility(View.GONE);
		imgGuide2.setVisibility(View.VISIBLE);
		GuideManager.instance().setSlideGuideStatus("guide_followed_portfolio", false, ctx);
	}

	/**
	 * Only DIALOG_ID_FOLLOW_BUY builds a dialog; any other id returns null. The adapter creates
	 * the dialog. The title is then formatted with the portfolio's name, and the amount field is
	 * filled in with its investment value as a decimal string.
	 */
	public Dialog onCreateDialog(int id, int listPostion) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_FOLLOW_BUY:
			CurrentPortfilio data = (CurrentPortfilio) lvPortlifioAdapter.getItem(listPostion);
			dialog = lvPortlifioAdapter.createFollowBuyDialog(listPostion);
			
			txDialogTitle = (TextView) dialog.findViewById(R.id.follow_buy_title);
			etDialogValue = (EditText)dialog.findViewById(R.id.invest_value);

			String name = getResources().getString(R.string.sl_follow_buy_dialog_title, data.getName());
			txDialogTitle.setText(name);
			etDialogValue.setText(Integer.toString(data.getInvestmentValue()));
			break;
		default:
			break;
		}
		return dialog;
	}

	private void initGroupOrder() {
		// profit order
		TextView proTxt = (TextView) fragView.findViewById(R.id.profit_txt);
		final ImageView  arrow = (ImageView) fragView.findViewById(R.id.profit_arrow);
		// The arrow starts from mListOrder, which defaults to descending and so shows the down
		// arrow.
		arrow.setBackgroundResource(mListOrder == ORDER_BY_PROFIT_DESC ? R.drawable.down_arrow : R.drawable.up_arrow);
		proTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the direction and reloads from page 1. For example, a descending
				// list turns ascending and shows the up arrow.
				if (mListOrder == ORDER_BY_PROFIT_DESC) {
					mListOrder = ORDER_BY_PROFIT_ASC;
					paginator.setDir(ASC);
					arrow.setBackgroundResource(R.drawable.up_arrow);
				} else {
					mListOrder = ORDER_BY_PROFIT_DESC;
					paginator.setDir(DESC);
					arrow.setBackgroundResource(R.drawable.down_arrow);
				}
				resetListData();
			}
		});
	}

	private void initSpinner() {
		mStyleSipnner = (Spinner) fragView.findViewById(R.id.sp_select_style);
		mStyleSipnner.requestFocus();

		List<String> style = new ArrayList<String>();
		Collections.addAll(style,getResources().getStringArray(R.array.select_portfolio_type));
		styleAdapter = new ArrayAdapter<String>(ctx,R.layout.selelcted_list_spinner_item, style);
		styleAdapter.setDropDownViewResource(R.layout.selelcted_list_spinner_drop_down);
		mStyleSipnner.setAdapter(styleAdapter);
		
		mStyleSipnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,final long id) {
				// Position 0 sorts by top, ascending. Position 1 sorts by createdDate, descending.
				// Position 2 and above sort by annualRevenue in the current profit direction, and
				// only they show the profit header.
				if(position == 0){
					SORT_KEY = "top";
					paginator.setSort(SORT_KEY);
					paginator.setDir(ASC);
					// position is always 0 in this branch, so style is always set to null.
					criteria.style = (position == THEME_STYLE_VALUE) ? null : position;
					sortView.setVisibility(View.INVISIBLE);
				}else if(position == 1){
					SORT_KEY = "createdDate";
					paginator.setSort(SORT_KEY);
					paginator.setDir(DESC);
					sortView.setVisibility(View.INVISIBLE);
				}else{
					SORT_KEY = "annualRevenue";
					paginator.setSort(SORT_KEY);
					if(mListOrder ==ORDER_BY_PROFIT_DESC){
						paginator.setDir(DESC);
					}else{
						paginator.setDir(ASC);
					}
					// Maps spinner positions to style values: position 2 gives null, 3 gives 1 and
					// 4 gives 2.
					criteria.style = (position == 2) ? null : position - 2;
					sortView.setVisibility(View.VISIBLE);
				}
				// Every selection reloads from page 1 with the updated paginator and criteria.
				resetListData();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ImageView btnSp = (ImageView) fragView.findViewById(R.id.sl_spinner_button);
		btnSp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The separate arrow image opens the spinner's dropdown.
				mStyleSipnner.performClick();
			}
		});
	}

	private void initPortfolioList() {
		lvPortlifio = (PullToRefreshListView) fragView.findViewById(R.id.listview_selected_portfolio);
		lvPortlifioAdapter = new CurrentPortfilioListAdapter(ctx, lvPortlifioData, this);
		lvPortlifio.setAdapter(lvPortlifioAdapter);

		// Only pulling up is handled; pulling down does nothing.
		lvPortlifio.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullListData();
			}
		});

		lvPortlifioAdapter.notifyDataSetChanged();
	}



	private void initEditText() {
		mSearchStock = (EditText) fragView.findViewById(R.id.portfolio_search_et);
		mSearchStock.clearFocus();
		mSearchStock.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;

				// The search action applies the typed symbol, reloads and hides the keyboard,
				// returning true to consume the event; any other action returns false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					criteria.symbol = mSearchStock.getEditableText().toString();
					resetListData();
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchStock.getWindowToken(), 0);
					ret = true;
				}

				return ret;
			}
		});
		btnClearSearch = (ImageView) fragView.findViewById(R.id.btn_sl_clear_search);
		btnClearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides this button and reloads
				// with an empty symbol.
				mSearchStock.setText("");
			}
		});
		mSearchStock.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					btnClearSearch.setVisibility(View.GONE);
				}else{
					btnClearSearch.setVisibility(View.VISIBLE);
				}
				// Each text change runs a search. isFromSearch makes the next showProgressDialog
				// call skip the dialog.
				isFromSearch = true;
				criteria.symbol = s.toString();
				resetListData();
			}
        });
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads only while the list is still empty; coming back to an instance that already holds
		// data keeps that data.
		if (lvPortlifioData.size() == 0) {
			paginator.setPageIndex(1);
			refresh();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is static, so the first instance that resumes clears it.
		if(needUpdate) {
			refresh();
			needUpdate = false;
		}
		
	}

	@Override
	public void refresh() {
		resetListData();
	}
	
	@Override
	public void showProgressDialog() {
		// Skips the dialog once after a text-change search, then resets the flag so later loads
		// show it again.
		if(!isFromSearch){
			super.showProgressDialog();
		}else{
			isFromSearch = false;
		}
	}

	void resetListData() {
		// Restarts at page 1. The callback hands the results to the adapter's refresh, then shows
		// the first guide again if GuideManager still reports it as needed.
		paginator.setPageIndex(1);
		// Ends any pending pull-up indicator before the new request starts.
		lvPortlifio.onRefreshComplete();
		PortfolioService.instance().search(ctx, criteria, paginator,
				new PortfolioService.ListCallback<CurrentPortfilio>(ctx,paginator) {
					@Override
					public void refresh(ArrayList<CurrentPortfilio> rs) {
						lvPortlifioAdapter.refresh(rs);
						if (GuideManager.instance().needShowSlides("guide_follow_portfolio", ctx)) {
							rlGuide1.setVisibility(View.VISIBLE);
						}
					}
				});
	}
	void pullListData() {
		// The page is advanced before the request, so after page 1 from resetListData each pull
		// asks for page 2, then 3 and so on. Results are appended to the backing list, and the
		// pull indicator is closed in the callback.
		paginator.setPageIndex(paginator.getPageIndex() + 1);
		PortfolioService.instance().search(ctx, criteria, paginator,
				new PortfolioService.ListCallback<CurrentPortfilio>(ctx,paginator) {
					@Override
					public void refresh(ArrayList<CurrentPortfilio> rs) {
						lvPortlifioData.addAll(rs);
						lvPortlifioAdapter.notifyDataSetChanged();
						lvPortlifio.onRefreshComplete();
					}
				});
	}
	
	
	public void onAddNewPortfolio(Activity context, View view) {
		// A user id of 0 routes to LoginActivity; any other id opens CreatePortfolioActivity.
		if (CommonUtils.getUserId(context) == 0) {
			UIHelper.showActivityWithFinish(context, LoginActivity.class);
		} else {
			UIHelper.showActivityWithoutFinish(context, CreatePortfolioActivity.class);
		}		
	}
}
