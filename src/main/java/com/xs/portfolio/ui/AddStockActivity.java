/*
 * Lets the user edit a portfolio's stock list and submit it as a new portfolio, an adjustment, or
 * a follow-invest copy. onCreate reads the intent extras, then takes the portfolio from AppContext
 * or loads it by id. It sets up a display page of stocks grouped by category and a search page;
 * changePageStatus swaps between them and moves stocks picked in search into the display list.
 * Typing queues a delayed Handler message that runs the search. The finish button runs nextAction,
 * which computes progress and invest ratio and sends the portfolio to PortfolioService with a
 * callback that picks the next screen.
 */
package com.xs.portfolio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.MainActivity;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.GeneralPortfolioListAdapter;
import com.xs.portfolio.adapter.StockSearchListAdapter;
import com.xs.portfolio.bean.CategoryStockData;
import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.bean.StockItem;
import com.xs.portfolio.bean.StockSeachResult;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.services.StockService;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Callback.StringCallback;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills in the StockDisplayActivity hooks OnClickByRatioButton, isRatioButtonClickable and
 * dismissProgressDialog.
 */
public class AddStockActivity extends StockDisplayActivity {

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog and onPrepareDialog for the
	 * delete-stock confirmation.
	 */
	private static final int ID_DELETE_STOCK_DIALOG = 1;

	/**
	 * Values of pageStatus: the display page shows the chosen stocks, the add page shows search
	 * results; only changePageStatus assigns pageStatus after construction.
	 */
	private static final int PAGE_STATUS_DISPLAY_STOCK = 0;

	private static final int PAGE_STATUS_ADD_STOCK = 1;

	private RelativeLayout mLayDisplayStock;

	private LinearLayout mLaySearchStock;

	private EditText mSearchStock;

	private TextView btnFinish;

	private ImageView btnClearSearch;


	private PullToRefreshExpandableListView lvStockDisplay;

	private PullToRefreshListView lvSearchResult;

	private StockSearchListAdapter lvSRAdapter;

	private GeneralPortfolioListAdapter lvGeneralAapter;

	/**
	 * Seek bar value when the ratio dialog opened, taken from the stock's current ratio truncated
	 * to int.
	 */
	private int previousRatio = 0;

	/**
	 * Seek bar value read when the ratio dialog is dismissed and written back into the stock.
	 */
	private int currentRatio = 0;

	/**
	 * Search results for the add page; SetData clears and refills this same list on each response,
	 * so the adapter keeps its reference.
	 */
	private List<StockSeachResult> lvSsrData = new ArrayList<StockSeachResult>();

	/**
	 * Category groups for the display page; initSeachLayout swaps in the portfolio's own list when
	 * it has one, and onClickBack and the submit paths store it back into mPortfolio.
	 */
	private List<CategoryStockData> lvGeneralData = new ArrayList<CategoryStockData>();

	private int pageStatus = PAGE_STATUS_DISPLAY_STOCK;

	/**
	 * Group and child index of the last long-clicked stock, kept so onPrepareDialog and the delete
	 * button both act on that row.
	 */
	private int positionG, positionC;

	/**
	 * From the "portfolio_id" extra; 0 means none, which skips loading and, outside follow-invest
	 * mode, makes back open SelectThemeActivity instead of finishing.
	 */
	long portfolioId;

	/**
	 * The value "followinvest" makes nextAction call followinvest instead of editPortFolio.
	 */
	private String operate;

	TextView concentration;

	private AppContext appContext;

	private NewPortfolioDTO mPortfolio;

	/**
	 * Counts calls of the load callback; the loaded portfolio is applied only on the call that
	 * makes it 2, and dismissProgressDialog dismisses, resetting it to 0, only at that value.
	 */
	private int successNum = 0;

	/**
	 * From the "invsetMoney" extra, default 0; only the follow-invest path sends it.
	 */
	Double investMoney;

	/**
	 * Parcelable "portdetail" extra; when present, its progress decides create versus adjust and
	 * the result is returned to the caller.
	 */
	PortFolioDetails portFolioDetails;

	boolean isFollowinvest = false;

	/**
	 * -1 means unset; the first submit attempt stores the portfolio's progress here and each
	 * attempt restarts from it, so repeated taps do not keep adding 10 and 20. Example: base 40,
	 * an attempt that stops at the ratio check leaves 50, and the next one starts again from 40.
	 */
	private int baseProgress = -1;

	/**
	 * Finishes when given true; on false it stays open and shows failed_followinvest.
	 */
	Function<Boolean> followInvestFun = new Function<Boolean>() {

		@Override
		public void apply(Boolean t) {
			if (t) {
				finish();
			} else {
				Toast.makeText(AddStockActivity.this, R.string.failed_followinvest,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_portfolio_add_stock_page);
		concentration = (TextView) findViewById(R.id.cp_concentration_value);
		appContext = (AppContext) getApplication();
		// Extras read: "portfolio_id", "operate", "invsetMoney" and the parcelable "portdetail";
		// numeric ones default to 0.
		portfolioId = getIntent().getLongExtra("portfolio_id", 0L);
		operate = getIntent().getStringExtra("operate");
		investMoney = getIntent().getDoubleExtra("invsetMoney", 0d);
		isFollowinvest = "followinvest".equals(operate);
		portFolioDetails = (PortFolioDetails) getIntent()
				.getParcelableExtra("portdetail");
		if (portfolioId != 0L) {
			// Inherited flag, set before the load request; SetData clears it during searches and
			// sets it back when results arrive.
			isShowDialog = true;
			PortfolioService.instance().load(this, portfolioId,
					new Function<NewPortfolioDTO>() {

						@Override
						public void apply(NewPortfolioDTO t) {
							successNum ++;
							// Only the call that makes the counter 2 stores the portfolio, puts it
							// in AppContext and fills the adapter; earlier calls just count.
							if(successNum == 2) {
								mPortfolio = t;
								appContext.setPortfolio(mPortfolio);
								// The adapter is created in initSeachLayout at the end of
								// onCreate, so this guards a callback that runs before it exists.
								if (lvGeneralAapter != null) {
									lvGeneralAapter.add(mPortfolio.getLvGeneralData());
									// Snapshot of the list as JSON right after the loaded data
									// goes in; both submit paths treat an equal string as no
									// change.
									old_lvGeneralData_str = JSONArray.toJSONString(lvGeneralData);
									lvGeneralAapter.notifyDataSetChanged();
									concentration.setText(lvGeneralAapter.getIndustryWeightSumString());
									expandAllChild();
								}
								// Caps progress at 70 so a submit can add back at most 30: a
								// loaded 100 becomes 70, then +10 for a non-empty list and +20 for
								// an invest ratio of at least 85 gives 100, the value getCallback
								// checks to open CPFinshiActivity.
								int progress = mPortfolio.getProgress();
								if (progress > 70) {
									mPortfolio.setProgress(70);
								}
							}
						}
					});
		} else if (portFolioDetails == null) {
			// With no id and no details the portfolio comes from AppContext; it must be set before
			// initSeachLayout reads it below.
			mPortfolio = appContext.getPortfolio();
		}

		btnFinish = (TextView) findViewById(R.id.stock_add_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// One button: on the display page it submits, on the search page it returns to the
				// display page, moving picked stocks over.
				if (pageStatus == PAGE_STATUS_DISPLAY_STOCK) {
					nextAction();
				} else if (pageStatus == PAGE_STATUS_ADD_STOCK) {
					changePageStatus(PAGE_STATUS_DISPLAY_STOCK);
				}
			}
		});

		initEditText();
		initSeachLayout();
	}

	@Override
	public void dismissProgressDialog() {
		// Dismisses only when the load callback has counted to 2, and resets the counter for the
		// next load.
		if(successNum==2){
			successNum = 0;
			super.dismissProgressDialog();
		}
	}
	private void showSameAlertDialog() {
		AlertDialog.Builder builder;
		// The Builder constructor taking a theme exists from API 11, so older devices use the
		// plain one.
		if (Build.VERSION.SDK_INT > 10) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(this);
		}

		// Shown by followinvest when the list still matches the loaded snapshot; the positive
		// button only closes it.
		builder.setMessage("组合仓位不能相同")
				.setCancelable(true)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.show();
	}
	/**
	 * Submits a copy of the portfolio for following. It stops with a dialog if the list is
	 * unchanged, and stops with a toast if the invest ratio is under 85; otherwise it creates a
	 * new portfolio and opens it in copy_edit mode.
	 */
	private void followinvest() {
		
		// When no portfolio was loaded the snapshot is null and the unchanged check is skipped.
		if (old_lvGeneralData_str != null && old_lvGeneralData_str.equals(JSONArray
				.toJSONString(lvGeneralData))) {
			showSameAlertDialog();
		} else {
			if (baseProgress < 0)
				baseProgress = mPortfolio.getProgress();
			mPortfolio.setProgress(baseProgress);
			if (lvGeneralData.size() > 0) {
				mPortfolio.setLvGeneralData(lvGeneralData);
				// Progress +10 for a non-empty list; invest ratio is 100 minus the adapter's
				// unallocated rate, truncated by the cast.
				mPortfolio.setProgress(mPortfolio.getProgress() + 10);
				mPortfolio.setInvestRatio((int) (100 - lvGeneralAapter
						.getLeftrate()));
				// Here any ratio under 85 blocks the submit; e.g. a left rate of 20 gives 80, a
				// toast, and no request.
				if (mPortfolio.getInvestRatio() < 85) {
					Toast.makeText(this, R.string.failed_ajust,
							Toast.LENGTH_LONG).show();
					return;
				} else {
					mPortfolio.setProgress(mPortfolio.getProgress() + 20);
				}
			}
			mPortfolio.setUserId(CommonUtils.getUserId(this));
			mPortfolio.setInvestMoney(investMoney);
			mPortfolio.setConcentRatio(lvGeneralAapter.getIndustryWeightSum());
			Callback.StringCallback stringCallBack = getFollowInvestCallback();
			// Keeps the source id as originalPortfolioId and sends id 0, so the create request
			// carries the copy's origin separately.
			if (mPortfolio.getId() != 0)
				mPortfolio.setOriginalPortfolioId(mPortfolio.getId());
			mPortfolio.setId(0);
			PortfolioService.instance().create(this, mPortfolio, false, stringCallBack);
		}
	}

	/**********
	 * 编辑组合 *********
	 */
	private void editPortFolio() {

		// Unchanged list: leave without sending anything.
		if (old_lvGeneralData_str != null && old_lvGeneralData_str.equals(JSONArray
				.toJSONString(lvGeneralData))) {
			finish();
		} else {
			// Progress of the portfolio passed in as details, 0 when there are none; it steers
			// both the ratio check and create versus adjust.
			int originalProgress = portFolioDetails == null ? 0
					: portFolioDetails.getProgress();
			if (baseProgress < 0)
				baseProgress = mPortfolio.getProgress();
			mPortfolio.setProgress(baseProgress);
			if (lvGeneralData.size() > 0) {
				mPortfolio.setLvGeneralData(lvGeneralData);
				mPortfolio.setProgress(mPortfolio.getProgress() + 10);
				mPortfolio.setInvestRatio((int) (100 - lvGeneralAapter
						.getLeftrate()));
				// Unlike follow-invest, a ratio under 85 blocks only when the original progress is
				// at least 100; otherwise it saves with just the +10. Example: original 80, ratio
				// 80 gives base+10 and a request.
				if (mPortfolio.getInvestRatio() < 85
						&& originalProgress >= 100) {
					Toast.makeText(this, R.string.failed_ajust,
							Toast.LENGTH_LONG).show();
					return;
				} else if (mPortfolio.getInvestRatio() >= 85) {
					mPortfolio.setProgress(mPortfolio.getProgress() + 20);
				}
			}

			mPortfolio.setUserId(CommonUtils.getUserId(this));
			mPortfolio.setConcentRatio(lvGeneralAapter.getIndustryWeightSum());
			// Cleared because an edit is not a copy of another portfolio.
			mPortfolio.setOriginalPortfolioId(0L);
			Callback.StringCallback stringCallBack = getCallback();
			// With details the caller gets the result back; without them getCallback picks the
			// next screen.
			if (portFolioDetails != null)
				stringCallBack = getEditAdjustCallback();
			// Create when the portfolio has no id or the original progress is 75 or less,
			// otherwise adjust; e.g. 75 creates, 76 adjusts.
			if (mPortfolio.getId() == 0 || originalProgress <= 75)
				PortfolioService.instance().create(this, mPortfolio, false, stringCallBack);
			else {
				PortfolioService.instance().adjust(this, mPortfolio, stringCallBack);
			}
		}
	}

	/**
	 * Null unless the load callback ran; compared with the current list before submitting.
	 */
	private String old_lvGeneralData_str;

	/*******************************
	 * 进入一下步
	 */
	private void nextAction() {
		// Chosen by the "operate" extra read in onCreate.
		if (isFollowinvest) {
			followinvest();
		} else {
			editPortFolio();
		}
	}
	
	private StringCallback getFollowInvestCallback () {
		return new StringCallback(this) {

            @Override
            protected void success(String response) {
                // Reads the new portfolio's id under the response key "protofilioID", spelled as
                // the response uses it.
                Long newId = JSONObject.parseObject(response).getLong("protofilioID");
                Intent intent = new Intent(AddStockActivity.this, CreatePortfolioActivity.class);
                intent.putExtra("portfolio_id", newId);
                // Opens the new copy in CreatePortfolioActivity for further editing, then closes
                // this screen.
                intent.putExtra("operate", "copy_edit");
                startActivity(intent);
                finish();
            }

            @Override
            protected boolean error(VolleyError error, String msg) {
                return super.error(error, msg);
            }
        };
	}
	
	private StringCallback getEditAdjustCallback() {
		return new StringCallback(this) {

            @Override
            protected void success(String response) {
                JSON.parseObject(response).getLong("id");
                Intent intent = new Intent();
                // Returns the same details object it received, with RESULT_OK.
                intent.putExtra("portdetail", portFolioDetails);
                setResult(Activity.RESULT_OK, intent);
                // Clears the portfolio held in AppContext before closing.
                appContext.cleanPortFolio();
                finish();
            }

            @Override
            protected boolean error(VolleyError error, String msg) {
                return super.error(error, msg);
            }
        };
	}

	
	private StringCallback getCallback() {
		return new StringCallback(this) {

            @Override
            protected void success(String response) {
                Long portfolioId = JSON.parseObject(response).getLong(
                        "protofilioID");
                // Progress 100 opens CPFinshiActivity with the id, name and icon and finishes this
                // screen; any other value opens MainActivity on the my-portfolio tab without
                // finishing here. Both clear AppContext's portfolio.
                if (mPortfolio.getProgress() == 100) {
                    Intent intent = new Intent(AddStockActivity.this,
                            CPFinshiActivity.class);
                    intent.putExtra("portfolio_id",
                            portfolioId);
                    intent.putExtra("portfolio_name",
                            mPortfolio.getName());
                    intent.putExtra("portfolio_img",
                            mPortfolio.getHeadIcon());
                    UIHelper.showActivityWithFinish(
                            AddStockActivity.this, intent);
                } else {
                    
                    Intent intent = new Intent(AddStockActivity.this,
                            MainActivity.class);
                    intent.putExtra(MainActivity.FRAGMENT_INDEX, MainActivity.FRAGMENT_INDEX_MYPORFOLIO);
                    startActivity(intent);
                }
                appContext.cleanPortFolio();
            }

            @Override
            protected boolean error(VolleyError error, String msg) {
                return super.error(error, msg);
            }
        };
	}

	private void initEditText() {
		mSearchStock = (EditText) findViewById(R.id.stock_search_et);
		mSearchStock.clearFocus();
		mSearchStock
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Only the search key triggers a search with the keyboard hidden; other
						// actions return false and keep their default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							doSearch(true);
							flag = true;
						}
						return flag;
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides the clear button and queues no search.
				if (s.length() == 0) {
					btnClearSearch.setVisibility(View.GONE);
				} else {
					btnClearSearch.setVisibility(View.VISIBLE);

					// Each non-empty edit posts its own message for 500 ms later, and each message
					// that arrives runs doSearch(false), leaving the keyboard up.
					hander.sendEmptyMessageDelayed(1, 500);
					searchActionSent = true;

				}
			}
		});
	}

	private void initSeachLayout() {
		mLayDisplayStock = (RelativeLayout) findViewById(R.id.display_stock_result);
		lvStockDisplay = (PullToRefreshExpandableListView) findViewById(R.id.listview_stock_general);
		// Uses the portfolio's own groups when it has any, so edits land in that list directly.
		if (mPortfolio != null && mPortfolio.getLvGeneralData() != null)
			lvGeneralData = mPortfolio.getLvGeneralData();
		lvGeneralAapter = new GeneralPortfolioListAdapter(this, lvGeneralData);
		concentration.setText(lvGeneralAapter.getIndustryWeightSumString());
		ExpandableListView exList = lvStockDisplay.getRefreshableView();
		exList.setAdapter(lvGeneralAapter);
		exList.setChildDivider(getResources().getDrawable(
				R.drawable.shape_divider_line));
		expandAllChild();
		// Consuming group clicks keeps groups from collapsing when tapped.
		exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return true;
			}
		});
		exList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					final View childView, int flatPos, long id) {
				// Only child rows open the delete dialog; returning false for group rows lets the
				// normal click handling run.
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// packed position of the long-clicked child
					long packedPos = ((ExpandableListView) parent)
							.getExpandableListPosition(flatPos);
					// take apart the packedPos value
					positionG = ExpandableListView.getPackedPositionGroup(packedPos);
					positionC = ExpandableListView.getPackedPositionChild(packedPos);
					// Managed dialog: onCreateDialog runs on the first call only, onPrepareDialog
					// on every call.
					showDialog(ID_DELETE_STOCK_DIALOG);
					return true;
				}
				// else the short click will also fired for this longclick
				return false;
			}

		});
		// Search page list; the empty view shows when lvSsrData has no items.
		mLaySearchStock = (LinearLayout) findViewById(R.id.layout_search_result);
		lvSearchResult = (PullToRefreshListView) findViewById(R.id.cp_search_result_list);
		lvSRAdapter = new StockSearchListAdapter(this, lvSsrData);
		lvSearchResult.setAdapter(lvSRAdapter);
		TextView sEmptyView = (TextView) findViewById(R.id.search_stock_empty);
		lvSearchResult.setEmptyView(sEmptyView);
	}

	public void onClickBack(View view) {
		// Saves the list into mPortfolio before leaving, but only when non-empty.
		if (lvGeneralData.size() > 0)
			mPortfolio.setLvGeneralData(lvGeneralData);
		if (pageStatus == PAGE_STATUS_ADD_STOCK) {
			changePageStatus(PAGE_STATUS_DISPLAY_STOCK);
		} else {
			if (isFollowinvest|| portfolioId != 0L) {
				finish();
			} else {
				UIHelper.showActivityWithoutFinish(this,
						SelectThemeActivity.class);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Routes the system back key through the same logic as the on-screen back button; the view
		// argument is not used.
		onClickBack(null);
	}
	

	/**
	 * 执行搜索
	 * 
	 * @param hideInput
	 *            是否隐藏键盘
	 */
	public void doSearch(boolean hideInput) {
		// Switches to the search page first so results appear there.
		changePageStatus(PAGE_STATUS_ADD_STOCK);
		SetData();
		if (hideInput) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Only the keyboard search action hides the input; typed searches keep it open.
			imm.hideSoftInputFromWindow(mSearchStock.getWindowToken(), 0); // 强制隐藏键盘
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
			// Stocks picked on the search page are added to the display groups, then the picked
			// list is cleared so returning again does not add them twice.
			List<StockSeachResult> result = lvSRAdapter.getAddedStock();
			int size = result.size();
			for (int i = 0; i < size; i++) {
				StockSeachResult ssr = result.get(i);
				lvGeneralAapter.addChild(ssr);
			}
			lvSRAdapter.getAddedStock().clear();
			lvGeneralAapter.notifyDataSetChanged();
			concentration.setText(lvGeneralAapter.getIndustryWeightSumString());
			expandAllChild();
			btnFinish.setText(getResources().getString(R.string.finish_txt));
		}
	}

	/**
	 * Expands every group; called after each change to the list so new or changed groups show
	 * their stocks.
	 */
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ID_DELETE_STOCK_DIALOG:
			dialog = createDeleteDialog();
			break;
		default:
			break;
		}
		return dialog;
	}

	public Dialog createDeleteDialog() {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT > 10) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		// positionG and positionC were set by the long click just before showDialog.
		StockItem s = (StockItem) lvGeneralAapter.getChild(positionG, positionC);
		builder.setMessage("确定删除股票:" + s.getItmeName())
				.setCancelable(true)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Removes the chosen stock, then refreshes the concentration text.
						lvGeneralAapter.deleteChild(positionG, positionC, true);
						concentration.setText(lvGeneralAapter.getIndustryWeightSumString());
						// Collapsing and re-expanding every group redraws the list so each group
						// left in the adapter is shown expanded.
						collapseAllGroup();
						expandAllChild();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return builder.create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == ID_DELETE_STOCK_DIALOG) {
			// A managed dialog is reused, so the message is reset here to name the stock just
			// long-clicked.
			StockItem s = (StockItem) lvGeneralAapter.getChild(positionG, positionC);
			((AlertDialog) dialog).setMessage("确定删除股票:" + s.getItmeName());
		}

	}

	@Override
	public void OnClickByRatioButton(int g, int c) {
		// Seek bar dialog for one stock's weight; the value is committed when the dialog closes.
		final StockItem s = (StockItem) lvGeneralAapter.getChild(g, c);
		final CategoryStockData group = (CategoryStockData) lvGeneralAapter.getGroup(g);
		final Dialog dialog = new Dialog(this, R.style.seek_bar_dialog);
		dialog.setContentView(R.layout.seek_bar_layout);
		final SeekBar seek = (SeekBar) dialog.findViewById(R.id.seekbar_ratio);
		final TextView ratioVaule = (TextView) dialog
				.findViewById(R.id.stock_current_ratio);
		ImageButton btnColse = (ImageButton) dialog
				.findViewById(R.id.seek_bar_close);
		btnColse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ImageButton btnDecrease = (ImageButton) dialog
				.findViewById(R.id.seek_bar_decrease);
		btnDecrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int value = seek.getProgress();
				// The minus button stops at 0 and the plus button at the seek bar's maximum.
				if (value > 0)
					seek.setProgress(value - 1);
			}
		});
		ImageButton btnAdd = (ImageButton) dialog
				.findViewById(R.id.seek_bar_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int value = seek.getProgress();
				if (value < seek.getMax())
					seek.setProgress(value + 1);
			}
		});
		previousRatio = (int) s.getCurrent_ratio();
		seek.setProgress(previousRatio);
		// Max is the stock's ratio plus the unallocated rate, so a stock can only grow into free
		// weight; e.g. ratio 10 with 15 left allows 0 to 25.
		seek.setMax((int) (s.getCurrent_ratio() + lvGeneralAapter
				.getLeftrate()));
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
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				System.out.println("Stop" + seekBar.getProgress());
				ratioVaule.setText(progress + "%");
			}
		});
		// Any dismissal, the close button included, writes the bar value to the stock,
		// recalculates its group's ratio and refreshes the concentration text.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				currentRatio = seek.getProgress();
				s.setCurrent_ratio(currentRatio);
				group.reCalCategoryRatio();
				lvGeneralAapter.notifyDataSetChanged();
				concentration.setText(lvGeneralAapter.getIndustryWeightSumString());
			}
		});
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Dialog sits at the bottom left, full screen width and 40% of screen height; e.g. a 1920
		// px tall screen gives 768 px.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		lp.alpha = 0.7f; // 设置本身透明度
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	@Override
	public boolean isRatioButtonClickable() {
		// Enables the ratio buttons that OnClickByRatioButton serves.
		return true;
	}

	void SetData() {
		// The query is the full text of the search box.
		String symbol = mSearchStock.getEditableText().toString();
		isShowDialog = false;
		StockService.instance().search(this, symbol, new StockService.ListCallback(this) {
			@Override
			public void refresh(ArrayList<StockSeachResult> list) {
				lvSsrData.clear();
				lvSsrData.addAll(list);
				lvSRAdapter.notifyDataSetChanged();
				isShowDialog = true;
			}
		});
	}

	boolean searchActionSent = false;

	/**
	 * Receives the text watcher's delayed messages on the main thread and runs a search for each
	 * one, keeping the keyboard up.
	 */
	Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			searchActionSent = false;
			doSearch(false);
		}
	};

	/**
	 * Fills lvGeneralData with 20 sample groups, category i % 6 and category ratio 28 each. The
	 * stock count is bumped before use and wraps past 11: groups 1 to 10 get 2 to 11 stocks, group
	 * 11 gets 1, and groups 12 to 20 get 2 to 10.
	 */
	void fakeTuneWareData() {
		int itmeNumber = 1;
		for (int i = 1; i < 21; i++) {
			CategoryStockData pfg = new CategoryStockData(i % 6);
			pfg.setCategoryRatio(28);
			List<StockItem> stocks = new ArrayList<StockItem>();
			pfg.setStockList(stocks);
			itmeNumber++;
			if (itmeNumber > 11)
				itmeNumber = 1;
			for (int j = 0; j < itmeNumber; j++) {
				StockItem s = new StockItem();
				s.setCategory(i % 6);
				// Each sample stock's ratio is its index j and its index text is "SH" plus i, j,
				// j; e.g. i 3, j 2 gives "SH322".
				s.setItmeName("海澜之家  " + j);
				s.setIndex("SH" + i + j + j);
				s.setCurrent_ratio(j);
				stocks.add(s);
			}

			lvGeneralData.add(pfg);
		}
	}

}
