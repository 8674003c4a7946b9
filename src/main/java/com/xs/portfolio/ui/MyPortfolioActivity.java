/*
 * Shows the user's portfolios in a pull-to-refresh list inside the drawer layout, filtered by a
 * title spinner. Picking a spinner entry saves the position to preferences and reloads the list
 * through setPortfilioData, either from generated sample rows or from PortfolioService.my with a
 * shared paginator. A long press remembers the pressed portfolio in removePortfolio and opens a
 * managed confirm dialog. Confirming calls the delete service and, on success, removes the row
 * from the adapter. The spinner's selection callback uses the list adapter that initPortfolioList
 * creates, so both init steps must run in onCreate.
 */
package com.xs.portfolio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AppConfig;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.MyPortfolioAdapter;
import com.xs.portfolio.bean.MyPortfolio;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyPortfolioActivity extends DrawerActivity {


	private EditText etInvest;
	/**
	 * Backing list handed to MyPortfolioAdapter; the sample branch of setPortfilioData fills it in
	 * place and then notifies the adapter.
	 */
	private List<MyPortfolio> lvPortfolioData = new ArrayList<MyPortfolio>();
	private PullToRefreshListView lvMyPortfolio;
	private MyPortfolioAdapter lvMyPortfolioAapter;

	private final static int ID_DELETE_PORTFOLIO_DIALOG = 1;
	/**
	 * Portfolio picked by the last long press; the dialog message and the delete callback read it,
	 * and a successful delete resets it to null.
	 */
	MyPortfolio removePortfolio;
	private ArrayAdapter<String> typeAdapter;

	/**
	 * The same paginator is passed both to the service call and to its list callback, so both work
	 * on one paging state.
	 */
	private Paginator paginator = new Paginator();
	private Spinner mMyTitleSipnner;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_portfolio_page_with_drawer);
		
		initDrawer();
		initSpinner();
		initPortfolioList();
		initEditInvest();
	}

	private void initEditInvest() {
		this.etInvest = (EditText) this.findViewById(R.id.my_invest_value);
	}

	private void initPortfolioList() {
		this.lvMyPortfolio = (PullToRefreshListView) findViewById(R.id.listview_my_portfolio);

		lvMyPortfolioAapter = new MyPortfolioAdapter(MyPortfolioActivity.this,
				lvPortfolioData);
		this.lvMyPortfolio.setAdapter(lvMyPortfolioAapter);

		this.lvMyPortfolio.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView parent,
							View view, int position, long id) {
						// Index 0 of the refreshable list is the pull-to-refresh header, so
						// position 1 maps to adapter item 0.
						removePortfolio = (MyPortfolio) lvMyPortfolioAapter
								.getItem(position - 1);
						// showDialog builds the dialog once through onCreateDialog and calls
						// onPrepareDialog before each showing.
						MyPortfolioActivity.this
								.showDialog(ID_DELETE_PORTFOLIO_DIALOG);
						return true;
					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		Dialog dialog = null;
		switch (id) {
		case ID_DELETE_PORTFOLIO_DIALOG: {
			if (Build.VERSION.SDK_INT > 10) {
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			} else {
				builder = new AlertDialog.Builder(this);
			}
			// The selected portfolio is not kept when the activity is recreated, so a restored
			// dialog is not rebuilt.
			if (removePortfolio == null) {
				return null;
			}
			builder.setMessage("确定删除组合:" + removePortfolio.getName())
					.setCancelable(true)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes by portfolio id for the current user; the row is
									// removed only when the service reports true, so a failed
									// delete leaves the list as it was.
									PortfolioService.instance().delete(
											MyPortfolioActivity.this,
											removePortfolio.getId(),
											CommonUtils
													.getUserId(MyPortfolioActivity.this),
											new Function<Boolean>() {
												@Override
												public void apply(Boolean t) {
													if (t) {
														lvMyPortfolioAapter
																.deleteItem(removePortfolio);
														lvMyPortfolioAapter
																.notifyDataSetChanged();
														removePortfolio = null;
													}
												}
											});

								}

							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		}
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case ID_DELETE_PORTFOLIO_DIALOG:
			final AlertDialog alert = (AlertDialog) dialog;
			// A managed dialog is reused after its first creation, so the message is set again
			// here to name the portfolio of the latest long press.
			alert.setMessage("确定删除组合:" + removePortfolio.getName());
			break;
		}
	}

	private void initSpinner() {
		this.mMyTitleSipnner = (Spinner) this.findViewById(R.id.mp_title_spinner);
		List<String> style = new ArrayList<String>();
		Collections.addAll(style, this.getResources().getStringArray(R.array.my_portfolio_type));
		typeAdapter = new ArrayAdapter<String>(this, R.layout.home_title_spinner_item, style);
		typeAdapter.setDropDownViewResource(R.layout.home_title_spinner_drop_down);
		mMyTitleSipnner.setAdapter(typeAdapter);

		mMyTitleSipnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 means no type filter and passes null; any other position is passed as
				// the type, e.g. position 2 loads type 2.
				setPortfilioData(position == 0 ? null : position);

				SharedPreferences preferences = AppConfig.getSharedPreferences(MyPortfolioActivity.this);
				final SharedPreferences.Editor e = preferences.edit();
				// apply writes the chosen position in the background instead of blocking the UI
				// thread as commit would.
				e.putInt("myPortfolioFilter", position);
				e.apply();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ImageView btnSp = (ImageView) this.findViewById(R.id.mp_spinner_button);
		btnSp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyTitleSipnner.performClick();
			}
		});

	}

	public void openOrCloseDrawer(View view) {
		openOrCloseDrawer();
	}

	void setPortfilioData(Integer type) {
		// The sample branch ignores type and always shows the same 20 rows.
		if(CommonUtils.ISFAKE){

			lvPortfolioData.clear();
			for (int i = 0; i < 20; i++) {
				MyPortfolio mp = new MyPortfolio();
				mp.setName("费曼尼大哥大" + i);
				// Row i gets progress 1 when i is a multiple of 4, else 32; for i = 4 the row has
				// 4001 followers, investment 8000 and type 0.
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
			PortfolioService.instance().my(MyPortfolioActivity.this, type, CommonUtils.getUserId(this), paginator, new PortfolioService.ListCallback<MyPortfolio>(this, paginator) {
				@Override
				public void refresh(ArrayList<MyPortfolio> rs) {
					// The adapter's content is replaced by the returned page, and an empty result
					// also shows a toast.
					lvMyPortfolioAapter.refresh(rs);
					if (rs.size() == 0) {
						MyPortfolioActivity.this.showToastOnly("没有数据，赶紧加一点吧");
					}
				}
			});
		}
	}
}
