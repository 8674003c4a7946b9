/*
 * Shows a filterable, sortable list of portfolios, with a follow-buy dialog for a row. Each filter
 * control writes into the shared criteria and paginator fields and then calls requestListData.
 * That method passes both to PortfolioService.search and hands the returned items to the list
 * adapter. The profit header flips the paginator's direction, the spinner sets a style filter, and
 * the search box sets a symbol filter. The dialog's views are cached in onCreateDialog and
 * refilled on each show in onPrepareDialog.
 */
package com.xs.portfolio.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.CurrentPortfilioListAdapter;
import com.xs.portfolio.bean.CurrentPortfilio;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 精选列表
 * 
 */
public class SelectedListActivity extends DrawerActivity {

	/**
	 * Direction strings handed to paginator.setDir; the profit header toggles between them.
	 */
	private static final String ASC = "ASC";
	private static final String DESC = "DESC";

	public static final int DIALOG_ID_FOLLOW_BUY = 0;

	/**
	 * Sort field set on the paginator once in onCreate and not changed anywhere in this class.
	 */
	private static final String SORT_KEY = "annualRevenue";

	private static final int THEME_STYLE_VALUE = 0;
	private static final int ORDER_BY_PROFIT_ASC = 0;
	private static final int ORDER_BY_PROFIT_DESC = 1;

	private PullToRefreshListView lvPortlifio;
	private CurrentPortfilioListAdapter lvPortlifioAdapter;
	private List<CurrentPortfilio> lvPortlifioData = new ArrayList<CurrentPortfilio>();
	/**
	 * Tracks the current profit order so the arrow and the paginator direction stay in step; it
	 * starts at descending to match the DESC set in onCreate.
	 */
	private int mListOrder = ORDER_BY_PROFIT_DESC;
	private int mSlStyle = THEME_STYLE_VALUE;

	private Spinner mStyleSipnner;

	private TextView txDialogTitle;
	private EditText etDialogValue;
	private EditText mSearchStock;
	private ImageView btnClearSearch;

	private ArrayAdapter<String> styleAdapter;
	/**
	 * Set by the search text watcher so the next showProgressDialog call skips the dialog; that
	 * call resets it.
	 */
	private boolean isFromSearch;
	/**
	 * Shared, mutable filter state: user id, style and symbol each persist across requests until a
	 * control overwrites them.
	 */
	private PortfolioService.PortfolioCriteria criteria = new PortfolioService.PortfolioCriteria();
	private Paginator paginator = new Paginator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_list_page_with_drawer);

		initDrawer();
		initEditText();
		initPortfolioList();
		initSpinner();
		initGroupOrder();

		// Sort and owner are fixed after the views are wired; no request is made here, so the
		// first load comes from a listener firing, such as the spinner's selection callback.
		paginator.setSort(SORT_KEY);
		paginator.setDir(DESC);
		criteria.userId = CommonUtils.getUserId(this);
	}

	/**
	 * 一定要重写这个方法：创建弹出框，因为可能用到dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_FOLLOW_BUY:
			// Built once per dialog id; the title and value views are kept in fields so
			// onPrepareDialog can refill them, and that method depends on this having run first.
			dialog = lvPortlifioAdapter.createFollowBuyDialog(listPostion);
			txDialogTitle = (TextView) dialog
					.findViewById(R.id.follow_buy_title);
			etDialogValue = (EditText) dialog.findViewById(R.id.invest_value);
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * 每一次准备显示dialog的时候，都会调用它，所以在这里为dialog绑定数据
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ID_FOLLOW_BUY:
			// Refilled on every show because the same dialog instance is reused for whichever row
			// listPostion refers to.
			lvPortlifioAdapter.prepareFollowBuyDialog(dialog, listPostion);
			CurrentPortfilio data = (CurrentPortfilio) lvPortlifioAdapter
					.getItem(listPostion);
			String name = getResources().getString(
					R.string.sl_follow_buy_dialog_title, data.getName());
			txDialogTitle.setText(name);
			// Shows the row's current investment value as the editable default, e.g. 5000 becomes
			// the text "5000".
			etDialogValue.setText(Integer.toString(data.getInvestmentValue()));

			break;
		default:
			break;
		}
	}

	private void initGroupOrder() {
		// 排序文字及箭头
		TextView proTxt = (TextView) findViewById(R.id.profit_txt);
		final ImageView arrow = (ImageView) findViewById(R.id.profit_arrow);
		// The arrow starts pointing down, matching descending order.
		arrow.setBackgroundResource(mListOrder == ORDER_BY_PROFIT_DESC ? R.drawable.down_arrow
				: R.drawable.up_arrow);
		proTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击后修改view的背景
				if (mListOrder == ORDER_BY_PROFIT_DESC) {
					mListOrder = ORDER_BY_PROFIT_ASC;
					paginator.setDir(ASC);
					arrow.setBackgroundResource(R.drawable.up_arrow);
				} else {
					mListOrder = ORDER_BY_PROFIT_DESC;
					paginator.setDir(DESC);
					arrow.setBackgroundResource(R.drawable.down_arrow);
				}

				// Every toggle re-queries with the new direction; going from DESC to ASC shows the
				// up arrow and requests the list in ascending order.
				requestListData();
			}
		});
	}

	private void initSpinner() {
		mStyleSipnner = (Spinner) findViewById(R.id.sp_select_style);
		List<String> style = new ArrayList<String>();
		Collections.addAll(style,
				getResources().getStringArray(R.array.select_portfolio_type));

		styleAdapter = new ArrayAdapter<String>(this,
				R.layout.selelcted_list_spinner_item, style);
		// 下拉样式
		styleAdapter
				.setDropDownViewResource(R.layout.selelcted_list_spinner_drop_down);
		mStyleSipnner.setAdapter(styleAdapter);
		// 选项监听事件
		mStyleSipnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 clears the style filter by setting null; any other position is used
				// as the style value, so position 2 requests style 2.
				criteria.style = position == 0 ? null : Integer.valueOf(position);
				requestListData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ImageView btnSp = (ImageView) findViewById(R.id.sl_spinner_button);
		btnSp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The separate arrow image only opens the spinner's dropdown.
				mStyleSipnner.performClick();
			}
		});

	}

	private void initPortfolioList() {
		lvPortlifio = (PullToRefreshListView) findViewById(R.id.listview_selected_portfolio);
		// The adapter is given lvPortlifioData, and later refresh calls update what the list
		// shows.
		lvPortlifioAdapter = new CurrentPortfilioListAdapter(this,
				lvPortlifioData);
		lvPortlifio.setAdapter(lvPortlifioAdapter);
		lvPortlifioAdapter.notifyDataSetChanged();
	}

	private void initEditText() {
		mSearchStock = (EditText) findViewById(R.id.portfolio_search_et);
		mSearchStock.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is handled; returning false for other actions
				// lets the default editor behavior run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					criteria.symbol = mSearchStock.getEditableText().toString();
					requestListData();

					// 隐藏输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// The keyboard is hidden after submitting so the results are visible.
					imm.hideSoftInputFromWindow(mSearchStock.getWindowToken(),
							0);
					handled = true;
				}
				return handled;
			}

		});

		btnClearSearch = (ImageView) findViewById(R.id.btn_sl_clear_search);

		btnClearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text goes through afterTextChanged below, which hides this button
				// and re-queries with an empty symbol.
				mSearchStock.setText("");
			}
		});

		mSearchStock.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					btnClearSearch.setVisibility(View.GONE);
				} else {
					btnClearSearch.setVisibility(View.VISIBLE);
				}

				// Every edit, including a clear, triggers a request with the new text as the
				// symbol, and marks it as a search so no progress dialog appears.
				isFromSearch = true;
				criteria.symbol = s.toString();
				requestListData();
			}
		});
	}

	/**
	 * 重写父类的方法，用文本搜索具体的投资组合的时候不需要触发进度条
	 */
	@Override
	public void showProgressDialog() {
		// Consumes the flag once: a search-triggered call skips the dialog and resets the flag, so
		// the next non-search request shows the dialog again.
		if (!isFromSearch)
			super.showProgressDialog();
		else
			isFromSearch = false;
	}

	void requestListData() {
		// The callback receives the same paginator, and refresh replaces the adapter's items with
		// the returned page.
		PortfolioService.instance().search(this, criteria, paginator,
				new PortfolioService.ListCallback<CurrentPortfilio>(this, paginator) {

					@Override
					public void refresh(ArrayList<CurrentPortfilio> items) {
						lvPortlifioAdapter.refresh(items);
					}
				});
	}

	/**
	 * The View parameter lets a layout attach this as a click handler; it defers to the
	 * no-argument drawer toggle.
	 */
	public void openOrCloseDrawer(View view) {
		openOrCloseDrawer();
	}

	public void onAddNewPortfolio(View view) {
		// Starts portfolio creation without finishing this list, so going back returns here.
		UIHelper.showActivityWithoutFinish(this, CreatePortfolioActivity.class);
	}
}
