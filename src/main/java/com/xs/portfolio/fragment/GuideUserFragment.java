/*
 * Shows recommended users in a grid, and any of them can be ticked. getSelectedUser reads the
 * ticked users back as ids. onResume fetches the users through FocusGuideService only while the
 * adapter is empty, and the reply replaces the adapter's contents. The selection lives in
 * checkedList on the fragment; every grid cell reads it and toggles it, so ticks persist when
 * cells are rebuilt.
 */
package com.xs.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.UserProfileDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.FocusGuideService;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;

public class GuideUserFragment extends BaseFragment {

	private GridView gridview;
	private View fragView;
	private BaseActivity ctx;
	private GridAdapter gridAdapter;
	View goMainView;
	/**
	 * Users ticked so far; contains and remove rely on UserProfileDTO equality.
	 */
	private List<UserProfileDTO> checkedList = new ArrayList<>();

	/**
	 * Returns the ids of the ticked users in the order they were ticked.
	 */
	public List<Long> getSelectedUser() {
		List<Long> list = new ArrayList<>();
		for (UserProfileDTO item : checkedList) {
			list.add(item.getUserId());
		}
		return list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ctx = (BaseActivity) getActivity();
		fragView = inflater.inflate(R.layout.guide_user_grid, container, false);
		gridview = (GridView) fragView.findViewById(R.id.gridview);

		gridAdapter = new GridAdapter(ctx);
		gridview.setAdapter(gridAdapter);

		return fragView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches only when the grid is empty, so returning to the fragment does not reload an
		// already filled grid.
		if (gridAdapter.getCount() == 0) {
			getInvestMaster();
		}
	}

	private void getInvestMaster() {
		Function<List<UserProfileDTO>> fun = new Function<List<UserProfileDTO>>() {
			@Override
			public void apply(List<UserProfileDTO> t) {
				List<UserProfileDTO> list = new ArrayList<>();
				// The reply is copied into a fresh list before it is handed to the adapter.
				list.addAll(t);
				gridAdapter.addList(list);
			}
		};
		FocusGuideService.instance().getInvestMaster2(ctx, fun);
	}

	public class GridAdapter extends BaseAdapter {
		private List<UserProfileDTO> itemList = new ArrayList<>();
		private Context mContext;

		public GridAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is inflated anew, and its tick mark is set from checkedList.
			View view = LayoutInflater.from(mContext).inflate(R.layout.layout_contacts_griditem, null);
			final UserProfileDTO item = itemList.get(position);

			final NetworkImageView photo = (NetworkImageView) view.findViewById(R.id.photo);
			final View checkImg = view.findViewById(R.id.check_img);
			TextView nameView = (TextView) view.findViewById(R.id.name);

			// The default head image shows until the network image loads.
			photo.setImageResource(R.drawable.head_default);
			photo.setImageUrl(item.getProfileImageUrl(), ImageLoaderUtil.getImageLoader());
			checkImg.setVisibility(checkedList.contains(item) ? View.VISIBLE : View.INVISIBLE);

			nameView.setText(item.getNickName());

			// toggle selection of this user
			photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Tapping a photo toggles that user in checkedList and flips the tick mark to
					// match.
					if (checkedList.contains(item)) {
						checkedList.remove(item);
						checkImg.setVisibility(View.INVISIBLE);
					} else {
						checkedList.add(item);
						checkImg.setVisibility(View.VISIBLE);
					}
				}
			});

			return view;
		}

		/**
		 * Replaces the whole list and redraws the grid; a null list leaves the current contents
		 * unchanged.
		 */
		public void addList(List<UserProfileDTO> list) {
			if (list != null) {
				itemList.clear();
				itemList.addAll(list);
				notifyDataSetChanged();
			}
		}
	}

}
