/*
 * Builds a grid of entry tiles from rank data fetched through RankService, mapping each item's
 * position code to a target activity, an icon and an optional extra. onCreateView wires the grid
 * to GridAdapter and wires the menu button. onResume starts the fetch only while the adapter is
 * empty, and the callback replaces the adapter's whole list in one step. Clicking a tile starts
 * its stored Intent; tiles without an icon are drawn blank and are disabled.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.xs.portfolio.bean.MasterRandData;
import com.xs.portfolio.fragment.master.RankActivity;
import com.xs.portfolio.fragment.master.RevenueActivity;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.RankService;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.widget.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class MasterGridFragment extends BaseFragment {
	/**
	 * Set in onCreateView. The fetch callback builds Intents with it, and onResume runs after
	 * onCreateView, so it is available by then.
	 */
	private BaseActivity ctx;
	private View fragView;
	private GridView gridview;
	private GridAdapter gridAdapter;
	/**
	 * Stays null when the host activity does not implement FragmentHolder; toggleMenu then does
	 * nothing.
	 */
	private SlidingMenu.FragmentHolder mHolder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ctx = (BaseActivity) getActivity();
		fragView = inflater.inflate(R.layout.fragment_master_grid, container,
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
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Tiles with an unrecognised position code keep a null intent, so the check skips
				// starting an activity for them.
				GridItem item = (GridItem) gridAdapter.getItem(position);
				if (item.intent != null)
					startActivity(item.intent);
			}
		});
		return fragView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mHolder = (SlidingMenu.FragmentHolder) activity;
		} catch (ClassCastException e) {
			// The cast failure is only logged, so a host without FragmentHolder still shows the
			// grid but the menu button does nothing.
			Log.v(TAG,
					activity.toString()
							+ " should implement FragmentHolder");
		}
	}

	protected void toggleMenu(View view) {
		if (mHolder != null)
			mHolder.toggleMenu(view);
	}
	
	public void onSearchMaster(View view) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only an empty adapter triggers a fetch, so returning to the fragment keeps the loaded
		// tiles. An empty response adds no padding and leaves the count at 0, so the next resume
		// fetches again.
		if (gridAdapter.getCount() == 0)
			getRanksInfo();
	}
	
	private void getRanksInfo() {
		Function<List<MasterRandData>> fun = new Function<List<MasterRandData>>() {

			@Override
			public void apply(List<MasterRandData> t) {
				List<GridItem> itemList = new ArrayList<GridItem>();
				// A null list yields an empty grid rather than an error.
				if (t != null) {
					for (MasterRandData data : t) {
						GridItem item = new GridItem();
						item.hotFlag = data.isHostFlag();
						item.title = data.getTitle();
						// Position codes 1 to 4 pick the destination. Codes 1 and 4 open
						// RankActivity, with 4 adding the invite rank type. Codes 2 and 3 open
						// RevenueActivity, with 2 adding the yearly revenue type. Any other code
						// leaves intent null and drawable 0, so the tile renders blank and
						// disabled.
						if (data.getPostion() == 1) {
							item.intent = new Intent(ctx, RankActivity.class);
							item.drawable = R.drawable.grid_assets;
						} else if (data.getPostion() == 2) {
							item.intent = new Intent(ctx, RevenueActivity.class);
							item.intent.putExtra(RevenueActivity.KEY_RANK_TYPE, RevenueActivity.TYPE_VALUE_YEAR_REVENUE);
							item.drawable = R.drawable.grid_expect;
						} else if (data.getPostion() == 3) {
							item.intent = new Intent(ctx, RevenueActivity.class);
							item.drawable = R.drawable.grid_revenue;
						} else if (data.getPostion() == 4) {
							item.intent = new Intent(ctx, RankActivity.class);
							item.intent.putExtra(RankActivity.KEY_RANK_TYPE, RankActivity.TYPE_VALUE_INVITE);
							item.drawable = R.drawable.grid_invitnum;
						}
						itemList.add(item);
					}
				}
				
				// pad to an even count so the two-column grid stays filled
				if (itemList.size() % 2 != 0)
					itemList.add(new GridItem());
				
				// Replaces rather than appends; for example three tiles plus one padding tile give
				// getCount() of 4.
				gridAdapter.addList(itemList);
			}
		};
		RankService.instance().geyRanksInfo(ctx, fun);
	}

	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		private List<GridItem> itemList = new ArrayList<GridItem>();

		public GridAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Padding tiles and tiles with unknown codes have drawable 0, so the grid treats them
			// as not selectable.
			return itemList.get(position).drawable != 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused. Items with
			// drawable 0 keep the layout's default content, which is how the padding tile appears
			// blank.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_master_griditem, null);
			GridItem item = itemList.get(position);
			if (item.drawable != 0) {
				ImageView imageView = (ImageView) view.findViewById(R.id.img);
				imageView.setImageResource(item.drawable);
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(item.title);
				View note = view.findViewById(R.id.note);
				note.setVisibility(item.hotFlag ? View.VISIBLE : View.GONE);
			}
			return view;
		}

		public void addList(List<GridItem> list) {
			// Clearing first makes each fetch result the full contents of the grid, never a merge
			// with older tiles.
			itemList.clear();
			itemList.addAll(list);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * A default instance, with drawable 0 and a null intent, serves as the blank padding tile.
	 */
	class GridItem {
		int drawable;
		String title;
		Intent intent;
		boolean hotFlag;
	}
}
