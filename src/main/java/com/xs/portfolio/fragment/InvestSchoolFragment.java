/*
 * Shows the investment-school menu as a grid of three entries, each opening an activity through a
 * prepared intent. The item list is built once when the adapter is created, and the fragment's
 * list field and the adapter share that same list. Each onResume asks TestService whether the
 * daily quiz is locked, writes the answer into the second item and redraws. A locked item shows
 * its lock overlay, and tapping it opens a notice dialog instead of starting its activity.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.examination.ExaminationActivity;
import com.xs.portfolio.examination.QuizDetailsFragment;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.TestService;
import com.xs.portfolio.ui.ActivityForFragment;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.widget.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class InvestSchoolFragment extends BaseFragment {

	private BaseActivity ctx;

	private View fragView;

	private GridView gridview;

	private GridAdapter gridAdapter;

	private SlidingMenu.FragmentHolder mHolder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ctx = (BaseActivity) getActivity();
		fragView = inflater.inflate(R.layout.fragment_investschool, container,
				false);

		ImageButton btnToggoleMenu = (ImageButton) fragView
				.findViewById(R.id.btn_toggle_menu);
		btnToggoleMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMenu(v);
			}
		});

		gridview = (GridView) fragView.findViewById(R.id.gridview);

		gridAdapter = new GridAdapter(ctx);

		gridview.setAdapter(gridAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				GridItem item = (GridItem) gridAdapter.getItem(position);
				// An item starts its activity only if it has an intent and is not locked;
				// otherwise the notice dialog opens. Only the item at index 1 ever changes
				// isLocked.
				if (item.intent != null && !item.isLocked) {
					startActivity(item.intent);
				} else {
					AlertDialog.Builder builder;
					// The Holo light theme constructor is used only above API level 10; older
					// devices get the default dialog theme.
					if (Build.VERSION.SDK_INT > 10) {
						builder = new AlertDialog.Builder(getActivity(),
								AlertDialog.THEME_HOLO_LIGHT);
					} else {
						builder = new AlertDialog.Builder(getActivity());
					}
					builder.setMessage("完成一套问卷才可以解锁当天竞猜哦~");
					builder.setNegativeButton("知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});

		return fragView;

	}

	/**
	 * Index 1 is the daily quiz entry because of the add order in getGridList; reordering that
	 * method means changing this index.
	 */
	private void getGuessLockStatus() {
		TestService.instance().checkGussLocked(ctx, new Function<Boolean>() {
			@Override
			public void apply(Boolean t) {
				list.get(1).isLocked = t;
				gridAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host is not a FragmentHolder, only a log line is written and toggleMenu does
			// nothing.
			mHolder = (SlidingMenu.FragmentHolder) activity;
		} catch (ClassCastException e) {
			Log.v(TAG, activity.toString() + " should implement FragmentHolder");
		}
	}

	protected void toggleMenu(View view) {
		if (mHolder != null) {
			mHolder.toggleMenu(view);
		}
	}

	/**
	 * drawable is the main icon; tooldrawable is the lock overlay, where 0 means none; intent is
	 * the activity to start.
	 */
	class GridItem {
		int drawable;
		int tooldrawable;
		String title;
		boolean isLocked;
		Intent intent;
	}

	public class GridAdapter extends BaseAdapter {
		private Context mContext;

		public GridAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Runs when the adapter is constructed. getGridList refills the fragment's list and
		 * returns that same list, so the adapter shares it.
		 */
		private List<GridItem> itemList = getGridList();

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_investschool_griditem, null);

			GridItem item = itemList.get(position);

			ImageView imageView = (ImageView) view.findViewById(R.id.img);
			imageView.setImageResource(item.drawable);

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(item.title);

			ImageView toolView = (ImageView) view.findViewById(R.id.tool);
			// The overlay shows only for a locked item that has a lock drawable; INVISIBLE keeps
			// its space so the grid cells stay aligned. The first and third items use tooldrawable
			// 0, so they never show it.
			toolView.setVisibility(item.isLocked && item.tooldrawable != 0 ? View.VISIBLE
					: View.INVISIBLE);
			toolView.setImageResource(item.tooldrawable);

			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getGuessLockStatus();
	}

	/**
	 * Shared with the adapter's itemList, so lock changes written here through getGuessLockStatus
	 * reach the grid after notifyDataSetChanged.
	 */
	List<GridItem> list = new ArrayList<GridItem>();

	/**
	 * Needs getActivity() to build the intents, so it runs only while the fragment is attached,
	 * which holds when the adapter is created in onCreateView; the second and third items pass a
	 * fragment class name to their activity as an extra.
	 */
	private List<GridItem> getGridList() {

		list.clear();

		GridItem gi = new GridItem();
		gi.drawable = R.drawable.invest_school_wen;
		gi.title = "投资三千问";
		gi.tooldrawable = 0;
		gi.intent = new Intent(getActivity(), ExaminationActivity.class);
		list.add(gi);

		GridItem gt = new GridItem();
		gt.drawable = R.drawable.invest_school_cai;
		gt.title = "每日竞猜";
		gt.tooldrawable = R.drawable.invest_school_lock;
		Intent intent = new Intent(getActivity(), ExaminationActivity.class);
		intent.putExtra("default_class", QuizDetailsFragment.class.getName());
		gt.intent = intent;
		list.add(gt);

		GridItem gm = new GridItem();
		gm.drawable = R.drawable.guess_entrance;
		gm.title = "我来做庄";
		gm.tooldrawable = 0;
		Intent intentGm = new Intent(getActivity(), ActivityForFragment.class);
		intentGm.putExtra("fragment_name", GuessListFragment.class.getName());
		gm.intent = intentGm;
		list.add(gm);

		return list;
	}

}
