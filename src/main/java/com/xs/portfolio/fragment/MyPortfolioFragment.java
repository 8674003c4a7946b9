/*
 * Lists the current user's portfolios in a pull-to-refresh list, filtered by a spinner whose index
 * is saved in shared preferences under myPortfolioFilter. refresh and paging read that saved index
 * back. Index 0 is sent as a null type, meaning no filter, and any other index is sent as the type
 * itself. setPortfilioData reloads page 1 through the adapter's refresh, while pullListData
 * advances the paginator and appends to lvPortfolioData. A long press opens a confirm dialog whose
 * positive button deletes the portfolio through PortfolioService and removes the row on success.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppConfig;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.MainActivity;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.MyPortfolioAdapter;
import com.xs.portfolio.bean.MyPortfolio;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.ui.CreatePortfolioActivity;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.widget.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyPortfolioFragment extends BaseFragment {
	/**
	 * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog to pick out the delete
	 * confirmation.
	 */
	private static final int ID_DELETE_PORTFOLIO_DIALOG = 1;
	private View fragView;
	private MyPortfolioAdapter lvMyPortfolioAapter;
	private PullToRefreshListView lvMyPortfolio;
	private AppContext appContext;
	private BaseActivity ctx;
	/**
	 * Passed to the adapter at construction. pullListData appends to it directly, while first-page
	 * loads go through the adapter's refresh.
	 */
	private List<MyPortfolio> lvPortfolioData = new ArrayList<MyPortfolio>();
	private EditText etInvest;
	private Spinner mMyTitleSipnner;
	private ArrayAdapter<String> typeAdapter;
	private Paginator paginator = new Paginator();
	/**
	 * Static, so updateData() from anywhere marks every instance. The next onResume reloads once
	 * and then clears it.
	 */
	private static boolean needUpdate = false;
	private SlidingMenu.FragmentHolder mHolder;

	public static void updateData() {
		needUpdate = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_my_portfolio_page,
				container, false);
		appContext = (AppContext) getActivity().getApplication();
		ctx = (BaseActivity) getActivity();
		initMain();
		initSpinner();
		initPortfolioList();
		initEditInvest();
		return fragView;
	}

	private void initMain() {
		ImageButton btnToggoleMenu = (ImageButton) fragView
				.findViewById(R.id.btn_toggle_menu);
		btnToggoleMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu(v);
			}
		});
	}

	private void initEditInvest() {
		etInvest = (EditText) fragView.findViewById(R.id.my_invest_value);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for the edit request code triggers a reload, whatever the resultCode,
		// cancellation included.
		if (requestCode == MyPortfolioAdapter.REQUESR_CODE_EDIT)
			refresh();
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onAddNewPortfolio(View view) {
		// A user id of 0 is treated as not logged in, so the login screen is opened instead of the
		// create screen.
		if (CommonUtils.getUserId(ctx) == 0)
			UIHelper.showActivityWithFinish(ctx, LoginActivity.class);
		else
			UIHelper.showActivityWithoutFinish(ctx,
					CreatePortfolioActivity.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needUpdate) {
			refresh();
			needUpdate = false;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mHolder = (SlidingMenu.FragmentHolder) activity;
		} catch (ClassCastException e) {
			Log.v(TAG, activity.toString() + " should implement FragmentHolder");
		}
	}

	protected void toggleMenu(View view) {
		if (mHolder != null)
			mHolder.toggleMenu(view);
	}

	private void initPortfolioList() {
		lvMyPortfolio = (PullToRefreshListView) fragView
				.findViewById(R.id.listview_my_portfolio);
		lvMyPortfolioAapter = new MyPortfolioAdapter(ctx, lvPortfolioData);
		lvMyPortfolio.setAdapter(lvMyPortfolioAapter);
		lvMyPortfolio.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) {
				// The list's positions are offset by one from the adapter's indices, hence
				// position - 1. For example, a long press on the first row arrives as 1 and maps
				// to item 0.
				removePortfolio = (MyPortfolio) lvMyPortfolioAapter
						.getItem(position - 1);
				// The raw, unadjusted position is stored on the activity's Intent under
				// itempostion before the dialog is requested.
				ctx.getIntent().putExtra("itempostion", position);
				ctx.showDialog(ID_DELETE_PORTFOLIO_DIALOG);
				// The field holds the chosen item only for the duration of the showDialog call.
				removePortfolio = null;

				return true;
			}
		});
		// Only pull-up does work: it appends the next page using the saved filter. Pull-down is
		// left empty.
		lvMyPortfolio.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				int type = AppConfig.getSharedPreferences(ctx).getInt(
						"myPortfolioFilter", 0);
				// Uses the same index-to-type mapping as refresh, so paging stays on the filter
				// the spinner last saved.
				pullListData(type == 0 ? null : type);
			}
		});
	}

	MyPortfolio removePortfolio;

	public Dialog onCreateDialog(int id) {
		// Returns null until onCreateView has set ctx.
		if (ctx == null)
			return null;

		AlertDialog dialog = null;
		switch (id) {
		case ID_DELETE_PORTFOLIO_DIALOG:
			AlertDialog.Builder builder;

			// The themed Builder constructor is used only above API level 10; older versions get
			// the default builder.
			if (Build.VERSION.SDK_INT > 10) {
				builder = new AlertDialog.Builder(ctx,
						AlertDialog.THEME_HOLO_LIGHT);
			} else {
				builder = new AlertDialog.Builder(ctx);
			}
			// Reads removePortfolio, so the field must be set when this runs.
			builder.setMessage("确定删除组合:" + removePortfolio.getName())
					.setCancelable(true)
					.setPositiveButton("确定", deleteAction(removePortfolio))
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
		}

		return dialog;
	}

	/**
	 * Updates an existing dialog for the item at position, using the same position - 1 conversion
	 * as the long-press handler. It rebinds the confirm button to that item, so a reused dialog
	 * does not delete a previous choice.
	 */
	public void onPrepareDialog(int id, int position, Dialog dialog) {
		if (id == ID_DELETE_PORTFOLIO_DIALOG) {
			removePortfolio = (MyPortfolio) lvMyPortfolioAapter
					.getItem(position - 1);
			AlertDialog alert = (AlertDialog) dialog;
			alert.setMessage("确定删除组合:" + removePortfolio.getName());
			alert.setButton("确定", deleteAction(removePortfolio));
			removePortfolio = null;
		}
	}

	/**
	 * The portfolio is captured as a final parameter, so the listener deletes the item chosen when
	 * it was built, even after the removePortfolio field is cleared.
	 */
	public DialogInterface.OnClickListener deleteAction(final MyPortfolio removePortfolio) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PortfolioService.instance().delete(ctx, removePortfolio.getId(), CommonUtils.getUserId(ctx), new Function<Boolean>() {

					@Override
					public void apply(Boolean s) {
						// On success MainActivity.updateRaletedFragment is called and the item is
						// removed from the adapter. On failure the list is left unchanged.
						if (s) {
							MainActivity.updateRaletedFragment();
							lvMyPortfolioAapter.deleteItem(removePortfolio);
							lvMyPortfolioAapter.notifyDataSetChanged();
						}
					}
				});
			}
		};
	}

	private void initSpinner() {
		mMyTitleSipnner = (Spinner) fragView
				.findViewById(R.id.head_title_spinner);
		List<String> style = new ArrayList<String>();
		Collections.addAll(style,
				getResources().getStringArray(R.array.my_portfolio_type));
		typeAdapter = new ArrayAdapter<String>(ctx,
				R.layout.home_title_spinner_item, style);
		typeAdapter
				.setDropDownViewResource(R.layout.home_title_spinner_drop_down);
		mMyTitleSipnner.setAdapter(typeAdapter);
		// Restores the saved filter index, which must lie within the range of the
		// my_portfolio_type array.
		mMyTitleSipnner.setSelection(AppConfig.getSharedPreferences(ctx)
				.getInt("myPortfolioFilter", 0));
		mMyTitleSipnner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Loads the list first, then saves the index so refresh and later pulls
						// reuse it. apply writes the preference in the background.
						setPortfilioData(position == 0 ? null : position);
						SharedPreferences preferences = AppConfig
								.getSharedPreferences(ctx);
						SharedPreferences.Editor e = preferences.edit();
						e.putInt("myPortfolioFilter", position);
						e.apply();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		ImageView btnSp = (ImageView) fragView.findViewById(R.id.btn_spinner);
		btnSp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow image opens the same dropdown as tapping the spinner itself.
				mMyTitleSipnner.performClick();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads only when the list is empty, so returning to the screen keeps the current rows.
		if (lvPortfolioData.size() == 0)
			refresh();
	}

	public void refresh() {
		int type = AppConfig.getSharedPreferences(ctx).getInt(
				"myPortfolioFilter", 0);
		setPortfilioData(type == 0 ? null : type);
	}

	void pullListData(Integer type) {
		final BaseActivity context = ctx;
		// Advances the page before requesting. For example, after a page-1 load the first pull
		// asks for page 2.
		paginator.setPageIndex(paginator.getPageIndex() + 1);
		PortfolioService
				.instance()
				.my(ctx,
						type,
						CommonUtils.getUserId(ctx),
						paginator,
						new PortfolioService.ListCallback<MyPortfolio>(ctx,
								paginator) {
							@Override
							public void refresh(
									ArrayList<MyPortfolio> rs) {
								lvPortfolioData.addAll(rs);
								lvMyPortfolioAapter.notifyDataSetChanged();
								// Any empty page shows the no-data toast, including one reached by
								// paging.
								if (rs.size() == 0)
									context.showToastOnly("没有数据，赶紧加一点吧");
								lvMyPortfolio.onRefreshComplete();
							}
						});
	}

	void setPortfilioData(Integer type) {
		// Resets to page 1 so a later pull continues from page 2. Stops any running pull indicator
		// before loading.
		paginator.setPageIndex(1);
		lvMyPortfolio.onRefreshComplete();
		// With CommonUtils.ISFAKE set, twenty generated portfolios replace the list and no request
		// is made.
		if (CommonUtils.ISFAKE) {
			lvPortfolioData.clear();
			for (int i = 0; i < 20; i++) {
				MyPortfolio mp = new MyPortfolio();
				mp.setName("费曼尼大哥大" + i);
				mp.setProgress(i % 4 == 0 ? 1 : 32);
				mp.setFollowerNumber(i * 1000 + 1);
				mp.setInvestmentValue(i * 2000);
				mp.setOwner("TOM550" + i);
				mp.setType(i % 4);
				mp.setVolatility(0.5f);
				mp.setAnnualYield(0.5f);
				lvPortfolioData.add(mp);
			}
			lvMyPortfolioAapter.notifyDataSetChanged();
		} else {
			final BaseActivity context = ctx;
			PortfolioService
					.instance()
					.my(ctx,
							type,
							CommonUtils.getUserId(ctx),
							paginator,
							new PortfolioService.ListCallback<MyPortfolio>(ctx,
									paginator) {
								@Override
								public void refresh(
										ArrayList<MyPortfolio> rs) {
									// Unlike pullListData, the page-1 result goes through the
									// adapter's refresh rather than being appended here.
									lvMyPortfolioAapter.refresh(rs);
									if (rs.size() == 0)
										context.showToastOnly("没有数据，赶紧加一点吧");
								}
							});
		}
	}
}
