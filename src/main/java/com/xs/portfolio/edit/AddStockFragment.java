/*
 * Lets the user build or change a portfolio's stock list. A search pane finds stocks, and an
 * expanded list shows the chosen stocks grouped by category, each with its own ratio. The host
 * activity supplies the cached DTO and details through CallBackHander. pageStatus switches between
 * the two panes, and leaving the search pane merges the stocks that the search adapter marked as
 * added into the grouped list. The finish button sends a follow-invest creation, or an edit that
 * calls adjust or create, and the reply moves the host to another step. Ratios are edited in a
 * bottom dialog whose seek bar is capped by the stock's current ratio plus what is left
 * unallocated.
 */
package com.xs.portfolio.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.MainActivity;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.StockSearchListAdapter;
import com.xs.portfolio.bean.CategoryStockData;
import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.bean.StockItem;
import com.xs.portfolio.bean.StockSeachResult;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.services.StockService;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Ratio buttons in the grouped list call back into onClickByRatioButton through the handler
 * interface implemented here.
 */
public class AddStockFragment extends StepFragment implements ExpendListAdpterHandler {
	private PullToRefreshExpandableListView lvStockDisplay;
	private PullToRefreshListView lvSearchResult;
	private LinearLayout mLaySearchStock;
	private EditText mSearchStock;
	private ImageView btnClearSearch;

	/**
	 * The pane being shown; the finish button's action and label follow it, and changePageStatus
	 * is the only place that changes it.
	 */
	private static final int PAGE_STATUS_DISPLAY_STOCK = 0;
	private static final int PAGE_STATUS_ADD_STOCK = 1;
	private RelativeLayout mLayDisplayStock;
	private int pageStatus = PAGE_STATUS_DISPLAY_STOCK;

	private TextView btnFinish;

	private NewPortfolioDTO mPortfolio;

	private StockSearchListAdapter lvSRAdapter;
	private PortfolioListAdapter lvGeneralAapter;

	/**
	 * The search adapter reads lvSsrData directly, so SetData refills this same list instance
	 * rather than replacing it.
	 */
	private List<StockSeachResult> lvSsrData = new ArrayList<StockSeachResult>();
	/**
	 * initSeachLayout may replace this with the DTO's own list, so edits made through the adapter
	 * then land in the DTO's list too.
	 */
	private List<CategoryStockData> lvGeneralData = new ArrayList<CategoryStockData>();
	
	//用于记录跟投前投资组合的信息
	private String old_lvGeneralData_str;
	
	private static final int ID_DELETE_STOCK_DIALOG = 1;

	TextView concentration;

	PortFolioDetails portFolioDetails;

	private int previousRatio = 0;
	private int currentRatio = 0;
	Double investMoney;
	/**
	 * Group and child index of the long-pressed stock, stored for createDeleteDialog and its
	 * confirm button to read later.
	 */
	private int positionG;
	private int positionC;

	/**
	 * Only read in onClickBack, where a nonzero value sends back to the previous step instead of
	 * the next one.
	 */
	long portfolioId;
	private int successNum = 0;
	/**
	 * -1 means not yet captured; the first finish attempt records the DTO's progress, so each
	 * later attempt restarts from that same value.
	 */
	private int baseProgress = -1;
	
	/**
	 * Chooses followinvest over editPortFolio on finish, and makes back go to the previous step.
	 */
	boolean isFollowinvest = false;

	Function<Boolean> followInvestFun = new Function<Boolean>() {
		@Override
		public void apply(Boolean success) {
			if (success) {
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), R.string.failed_followinvest, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * The host activity must implement CallBackHander, or the cast fails. concentration is looked
	 * up before initSeachLayout because that method writes the starting weight text into it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		callBack = (CallBackHander) getActivity();
		mPortFolioDetails = callBack.getCachedPortFolioDetails();
		mPortfolio = callBack.getCachedPortFolio();
		fragView = inflater.inflate(R.layout.create_portfolio_add_stock_page, container, false);
		concentration = (TextView) findViewById(R.id.cp_concentration_value);
		btnFinish = (TextView) findViewById(R.id.stock_add_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the search pane the button only returns to the display pane, which merges the
				// stocks picked there.
				if (pageStatus == PAGE_STATUS_DISPLAY_STOCK) {
					nextAction();
				} else if (pageStatus == PAGE_STATUS_ADD_STOCK) {
					changePageStatus(PAGE_STATUS_DISPLAY_STOCK);
				}
			}
		});
		initEditText();
		initSeachLayout();
		return fragView;
	}
	
	@Override
	public void dismissProgressDialog() {
		// The progress dialog closes only once successNum reaches 2; the count is reset so the
		// next round needs two again.
		if (successNum == 2) {
			successNum = 0;
			super.dismissProgressDialog();
		}
	}

	private void showSameAlertDialog() {
		AlertDialog.Builder builder = null;
		// The Builder constructor that takes a theme needs API 11 or later, so older devices use
		// the default theme.
		if (Build.VERSION.SDK_INT > 10) {
			builder = new AlertDialog.Builder(getActivity(), 3);
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
    	builder.setMessage("组合仓位不能相同")
	       .setCancelable(true)
	       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	           }
	       })
	       ;
		builder.show();
	}
	
	/**
	 * Sends nothing and shows an alert when the stock list is unchanged since loading. Otherwise
	 * it rebuilds progress from baseProgress and posts the DTO as a new portfolio.
	 */
	private void followinvest() {
		if (old_lvGeneralData_str != null && old_lvGeneralData_str.equals(JSONArray.toJSONString(lvGeneralData))) {
			showSameAlertDialog();
			return;
		} else {
			if (baseProgress < 0)
				baseProgress = mPortfolio.getProgress();
			mPortfolio.setProgress(baseProgress);
			// With a base of 40 and 5% left unallocated, investRatio becomes 95 and progress ends
			// at 70. An empty list leaves progress at the base and skips the 85 check.
			if (lvGeneralData.size() > 0) {
				mPortfolio.setLvGeneralData(lvGeneralData);
				mPortfolio.setProgress(mPortfolio.getProgress() + 10);
				// The cast truncates: 12.5 left gives 87.5, stored as 87.
				mPortfolio.setInvestRatio((int)(100 - lvGeneralAapter.getLeftrate()));
				// When this returns, the +10 progress above is already on the DTO; the next attempt
				// starts again from the progress the page began with.
				if (mPortfolio.getInvestRatio() < 85) {
					Toast.makeText(getActivity(), R.string.failed_ajust, Toast.LENGTH_LONG).show();
					return;
				}
				mPortfolio.setProgress(mPortfolio.getProgress() + 20);
			}
			mPortfolio.setUserId(CommonUtils.getUserId(getActivity()));
			mPortfolio.setInvestMoney(investMoney);
			mPortfolio.setConcentRatio(lvGeneralAapter.getIndustryWeightSum());
			Callback.StringCallback stringCallBack = getFollowInvestCallback();
			// Must run before the id is zeroed below, or the original id recorded would be 0. A retry
			// after a failed follow keeps the id recorded the first time.
			if (mPortfolio.getId() != 0)
				mPortfolio.setOriginalPortfolioId(mPortfolio.getId());
			// The DTO goes through create with id 0; the portfolio being followed is carried in
			// originalPortfolioId.
			mPortfolio.setId(0l);
			PortfolioService.instance().create(getActivity(), mPortfolio, false, stringCallBack);
			return;
		}
	}

	/**
	 * An unchanged list just pops back without a request. Otherwise progress is rebuilt from
	 * baseProgress exactly as in followinvest, and the DTO is sent with originalPortfolioId
	 * cleared to 0.
	 */
	private void editPortFolio() {
		if (old_lvGeneralData_str != null && old_lvGeneralData_str.equals(JSONArray.toJSONString(lvGeneralData))) {
			getFragmentManager().popBackStack();
			return;
		} else {
			int originalProgress;
			// With no details, originalProgress is 0, so the request below always goes through
			// create.
			if (portFolioDetails == null) {
				originalProgress = 0;
			} else {
				originalProgress = portFolioDetails.getProgress();
			}

			if (baseProgress < 0)
				baseProgress = mPortfolio.getProgress();
			mPortfolio.setProgress(baseProgress);
			if (lvGeneralData.size() > 0) {
				mPortfolio.setLvGeneralData(lvGeneralData);
				mPortfolio.setProgress(mPortfolio.getProgress() + 10);
				mPortfolio.setInvestRatio((int)(100 - lvGeneralAapter.getLeftrate()));
				if (mPortfolio.getInvestRatio() < 85) {
					Toast.makeText(getActivity(), R.string.failed_ajust, Toast.LENGTH_LONG).show();
					return;
				}
				mPortfolio.setProgress(mPortfolio.getProgress() + 20);
			}
			mPortfolio.setUserId(CommonUtils.getUserId(getActivity()));
			mPortfolio.setConcentRatio(lvGeneralAapter.getIndustryWeightSum());
			mPortfolio.setOriginalPortfolioId(0l);
			// When details exist, the reply returns to the previous step instead of leaving the
			// flow through getCallback.
			Callback.StringCallback stringCallBack = getCallback();
			if (portFolioDetails != null) {
				stringCallBack = getEditAdjustCallback();
			}
			// Example: id 7 with progress 80 is adjusted in place, while id 7 with progress 75 is
			// sent through create.
			if (mPortfolio.getId() != 0 && originalProgress > 75) {
				PortfolioService.instance().adjust(getActivity(), mPortfolio, stringCallBack);
			} else {
				PortfolioService.instance().create(getActivity(), mPortfolio, false, stringCallBack);
			}
		}
	}
	
	private void nextAction() {
		if(isFollowinvest)
		{
			followinvest();
		}
		else
		{
			editPortFolio();
		}
	}

	/**
	 * 跟投的回调事件
	 */
	private Callback.StringCallback getFollowInvestCallback() {
		// On success the host moves to its next step; errors are left to the base callback's
		// handling.
		return new Callback.StringCallback(getActivity()) {
			@Override
			protected void success(String response) {
				JSONObject obj = JSONObject.parseObject(response);
				Long id = obj.getLong("protofilioID");
				callBack.goToNextStep();
			}

			@Override
			protected boolean error(VolleyError error, String msg) {
				return super.error(error, msg);
			}
		};
	}
	
	private Callback.StringCallback getEditAdjustCallback() {
		// On success the host returns to its previous step; errors go to the base callback.
		return new Callback.StringCallback(getActivity()) {
			@Override
			protected void success(String response) {
				JSONObject obj = JSON.parseObject(response);
				final Long id = obj.getLong("id");
				
				Intent intent = new Intent();
				intent.putExtra("portdetail", portFolioDetails);
				
				callBack.goToPreviousStep();
			}

			@Override
			protected boolean error(VolleyError error, String msg) {
				return super.error(error, msg);
			}
		};
	}
	
	private Callback.StringCallback getCallback() {
		return new Callback.StringCallback(getActivity()) {
			@Override
			protected void success(String response) {
				JSONObject obj = JSON.parseObject(response);
				final Long id = obj.getLong("protofilioID");
				
				// Progress 100 needs a base of 70 plus both steps, 10 and 20. Any lower value
				// leaves the flow, opens the my-portfolio tab of MainActivity and closes this
				// activity.
				if (mPortfolio.getProgress() == 100) {
					callBack.goToNextStep();
				}  else {
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra(MainActivity.FRAGMENT_INDEX, MainActivity.FRAGMENT_INDEX_MYPORFOLIO);
					startActivity(intent);
					getActivity().finish();
				} 
			}

			@Override
			protected boolean error(VolleyError error, String msg) {
				return super.error(error, msg);
			}
		};
	}
	
	/**
	 * The search key searches and hides the keyboard. Each non-empty edit also searches but keeps
	 * the keyboard open.
	 */
	private void initEditText() {
		mSearchStock = (EditText) findViewById(R.id.stock_search_et);
		mSearchStock.clearFocus();
		mSearchStock.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					doSearch(true);
					return true;
				}
				return false;
			}
		});
		
		btnClearSearch = (ImageView) findViewById(R.id.btn_clear_search);
		btnClearSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchStock.setText("");
			}
		});
		mSearchStock.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text only hides the clear button; no search runs, so the results already
				// shown stay.
				if (s.length() == 0) {
					btnClearSearch.setVisibility(View.GONE);
				} else {
					btnClearSearch.setVisibility(View.VISIBLE);
					doSearch(false);
				}
			}
		});

	}

	private void initSeachLayout() {
		mLayDisplayStock = (RelativeLayout) findViewById(R.id.display_stock_result);
		lvStockDisplay = (PullToRefreshExpandableListView) findViewById(R.id.listview_stock_general);
		// When the DTO has no list, the adapter starts with an empty list and there is no
		// snapshot, so finish always sends.
		if (mPortfolio != null && mPortfolio.getLvGeneralData() != null) {
			lvGeneralData = mPortfolio.getLvGeneralData();
			old_lvGeneralData_str = JSONArray.toJSONString(lvGeneralData);
		}
		lvGeneralAapter = new PortfolioListAdapter(getActivity(), this, lvGeneralData);

		concentration.setText(lvGeneralAapter.getIndustryWeightSumString());

		ExpandableListView exList = lvStockDisplay.getRefreshableView();// listView
		exList.setAdapter(lvGeneralAapter);
		exList.setChildDivider(getResources().getDrawable(R.drawable.shape_divider_line));
		// Groups are expanded at the start, and the group click handler below stops them from
		// collapsing.
		expandAllChild();

		exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			/*
			 * 这个地方不capture group点击事件，不让Group收缩
			 */
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}

		});

		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Child clicks are consumed, so tapping a stock row does nothing; deletion goes
				// through a long press.
				return true;
			}

		});

		exList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View childView, int flatPos, long id) {
				long packedPos = 0;
				boolean rtn = false;
				// The row id is read as a packed position to tell stock rows from group rows. Long
				// presses on groups return false and open no dialog.
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// Converts the flat list position into group and child indices that the
					// adapter can take.
					packedPos = ((ExpandableListView) parent).getExpandableListPosition(flatPos);
					positionG = ExpandableListView.getPackedPositionGroup(packedPos);
					positionC = ExpandableListView.getPackedPositionChild(packedPos);
					showDialog(ID_DELETE_STOCK_DIALOG);

					rtn = true;
				} else {
					rtn = false;
				}

				return rtn;
			}
		});

		mLaySearchStock = (LinearLayout) findViewById(R.id.layout_search_result);
		lvSearchResult = (PullToRefreshListView) findViewById(R.id.cp_search_result_list);
		lvSRAdapter = new StockSearchListAdapter(getActivity(), lvSsrData);
		lvSearchResult.setAdapter(lvSRAdapter);
		TextView sEmptyView = (TextView) findViewById(R.id.search_stock_empty);
		// The empty view shows in place of the result list whenever the search data has no rows.
		lvSearchResult.setEmptyView(sEmptyView);

	}

	/**
	 * A non-empty list is written back to the DTO before navigating, while an empty list is not.
	 * From the search pane, back only returns to the display pane.
	 */
	public void onClickBack(View view) {
		if (lvGeneralData.size() > 0) {
			mPortfolio.setLvGeneralData(lvGeneralData);
		}
		if (pageStatus == PAGE_STATUS_ADD_STOCK) {
			changePageStatus(PAGE_STATUS_DISPLAY_STOCK);
		} else if (isFollowinvest || portfolioId != 0) {
			callBack.goToPreviousStep();
		} else {
			callBack.goToNextStep();
		}
	}

	public void onBackPressed() {
		onClickBack(null);
	}

	public void doSearch(boolean hideInput) {
		// Switches to the search pane before querying, so the results arrive in the visible list.
		changePageStatus(PAGE_STATUS_ADD_STOCK);
		SetData();
		if (hideInput) {
			InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(mSearchStock.getWindowToken(), 0);
		}
	}

	private void changePageStatus(int status) {
		pageStatus = status;
		if (pageStatus == PAGE_STATUS_ADD_STOCK) {
			mLayDisplayStock.setVisibility(View.GONE);
			mLaySearchStock.setVisibility(View.VISIBLE);
			btnFinish.setText(getResources().getString(R.string.addstock_return));
		} else if (pageStatus == PAGE_STATUS_DISPLAY_STOCK) {
			mLayDisplayStock.setVisibility(View.VISIBLE);
			mLaySearchStock.setVisibility(View.GONE);

			// Only stocks the search adapter marked as added are merged, one addChild call each,
			// into the grouped adapter.
			List<StockSeachResult> result = lvSRAdapter.getAddedStock();
			int size = result.size();
			for (int i = 0; i < size; i++) {
				StockSeachResult ssr = result.get(i);
				lvGeneralAapter.addChild(ssr);
			}

			// Clearing the added list keeps the next return to this pane from merging the same
			// stocks twice.
			lvSRAdapter.getAddedStock().clear();
			lvGeneralAapter.notifyDataSetChanged();
			concentration.setText(lvGeneralAapter.getIndustryWeightSumString());
			// All groups are re-expanded after the merge so they stay open like the rest.
			expandAllChild();
			btnFinish.setText(getResources().getString(R.string.finish_txt));
		}

	}

	private void expandAllChild() {
		int count = lvGeneralAapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			lvStockDisplay.getRefreshableView().expandGroup(i);
		}
	}

	private void collapseAllGroup() {
		int count = lvGeneralAapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			lvStockDisplay.getRefreshableView().collapseGroup(i);
		}
	}

	/**
	 * Only ID_DELETE_STOCK_DIALOG builds a dialog; any other id shows nothing.
	 */
	protected void showDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ID_DELETE_STOCK_DIALOG:
			dialog = createDeleteDialog();
			break;
		default:
			break;
		}

		if (dialog != null) {
			dialog.show();
		}

	}

	public Dialog createDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 3);
		// Uses the indices stored by the last long press, so that press must come before this
		// dialog is built.
		StockItem s = (StockItem) lvGeneralAapter.getChild(positionG, positionC);
		builder.setMessage("确定删除股票:" + s.getItmeName()).setCancelable(true)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// After the delete, every group is collapsed and re-expanded against the
						// adapter's new group count, and the weight text is refreshed.
						lvGeneralAapter.deleteChild(positionG, positionC, true);
						concentration.setText(lvGeneralAapter.getIndustryWeightSumString());
						collapseAllGroup();
						expandAllChild();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return builder.create();

	}

	/**
	 * Opens a bottom dialog to set stock c of group g. The new ratio is written back only when the
	 * dialog is dismissed.
	 */
	@Override
	public void onClickByRatioButton(final int g, final int c) {
		final StockItem s = (StockItem) lvGeneralAapter.getChild(g, c);
		final CategoryStockData group = (CategoryStockData) lvGeneralAapter.getGroup(g);
		final Dialog dialog = new Dialog(getActivity(), R.style.seek_bar_dialog);
		dialog.setContentView(R.layout.seek_bar_layout);
		final SeekBar seek = (SeekBar) dialog.findViewById(R.id.seekbar_ratio);
		final TextView ratioVaule = (TextView) dialog.findViewById(R.id.stock_current_ratio);
		ImageButton btnColse = (ImageButton) dialog.findViewById(R.id.seek_bar_close);
		btnColse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ImageButton btnDecrease = (ImageButton) dialog.findViewById(R.id.seek_bar_decrease);
		btnDecrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int value = seek.getProgress();
				// The minus and plus buttons move the bar by one and keep it between 0 and the
				// bar's maximum.
				if (value > 0) {
					seek.setProgress(value - 1);
				}
			}
		});

		ImageButton btnAdd = (ImageButton) dialog.findViewById(R.id.seek_bar_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int value = seek.getProgress();

				if (value < seek.getMax()) {
					seek.setProgress(value + 1);
				}
			}
		});

		// Ratios are handled as whole percents, so a stored 12.7 shows as 12 and is written back
		// as 12 on dismiss.
		previousRatio = (int) s.getCurrent_ratio();
		seek.setProgress(previousRatio);
		// The cap is the stock's ratio plus what is left unallocated: a stock at 10 with 15 left
		// can go up to 25.
		seek.setMax((int)(s.getCurrent_ratio() + lvGeneralAapter.getLeftrate()));
		ratioVaule.setText(previousRatio + "%");
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				System.out.println("Stop" + seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				System.out.println("Start" + seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				System.out.println("Stop" + seekBar.getProgress());
				ratioVaule.setText(progress + "%");
			}
		});

		// Every way of closing the dialog commits the bar's value. The group ratio is then
		// recomputed and the concentration text refreshed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				currentRatio = seek.getProgress();
				s.setCurrent_ratio(currentRatio);
				group.reCalCategoryRatio();
				lvGeneralAapter.notifyDataSetChanged();
				concentration.setText(lvGeneralAapter.getIndustryWeightSumString());
			}
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);// 设置在底部
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// The dialog sits at the bottom left, spans the display width and takes 40% of its height,
		// so a 1920-pixel screen gives 768.
		p.height = (int) (d.getHeight() * 0.4);
		p.width = d.getWidth();
		lp.alpha = 0.7f;
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	@Override
	public boolean isRatioButtonClickable() {
		// Ratio buttons are always clickable on this page.
		return true;
	}

	/**
	 * Searches with the current text; each reply replaces the result rows rather than adding to
	 * them.
	 */
	void SetData() {
		String symbol = mSearchStock.getEditableText().toString();

		StockService.instance().search(getActivity(), symbol, new StockService.ListCallback(getActivity()) {
			@Override
			public void refresh(ArrayList<StockSeachResult> rs) {
				lvSsrData.clear();
				lvSsrData.addAll(rs);
				lvSRAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Appends 20 generated groups to lvGeneralData, each with category i % 6 and a ratio of 28.00.
	 * Stock counts per group rise from 2 to 11, wrap to 1 and rise to 10, and each stock's ratio
	 * equals its index.
	 */
	void fakeTuneWareData() {
		int itmeNumber = 1;
		for (int i = 1; i < 21; i++) {
			CategoryStockData pfg = new CategoryStockData(i % 6);
			pfg.setCategoryRatio(28.00);
			List<StockItem> stocks = new ArrayList<StockItem>();
			pfg.setStockList(stocks);
			if (++itmeNumber > 11) {
				itmeNumber = 1;
			}
			for (int j = 0; j < itmeNumber; j++) {
				StockItem s = new StockItem();
				s.setCategory(i % 6);
				s.setItmeName("海澜之家  " + j);
				s.setIndex("SH" + i + j + j);
				s.setCurrent_ratio((double)j);
				stocks.add(s);
			}
			lvGeneralData.add(pfg);
		}
	}
}
