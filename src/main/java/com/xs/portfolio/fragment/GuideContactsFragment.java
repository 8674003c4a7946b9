/*
 * Presents suggested contacts in a grid so the user can pick people to follow, then leaves for the
 * home screen. onResume fetches the contacts, keyed by the device phone number, only while the
 * adapter is empty, and the result replaces the adapter's items. Tapping a photo toggles that
 * contact in checkedList, which getView also reads to redraw the check mark. The go-main button
 * sends the selected user ids to FocusGuideService.setInvestMaster when any are chosen; both
 * buttons open home and finish the activity.
 */
package com.xs.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.UserProfileDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.FocusGuideService;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.util.AppUtil;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;

public class GuideContactsFragment extends BaseFragment {

	private View fragView;
	private BaseActivity ctx;
	private GridView gridview;
	View goMainView;
	private GridAdapter gridAdapter;
	/**
	 * Selection shared by every grid cell; membership goes by UserProfileDTO.equals, so the check
	 * mark is restored when a cell is rebuilt.
	 */
	private List<UserProfileDTO> checkedList = new ArrayList<UserProfileDTO>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ctx = (BaseActivity) this.getActivity();
		fragView = inflater.inflate(R.layout.guide_contacts_grid, container,
				false);
		goMainView = fragView.findViewById(R.id.go_main);
		goMainView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens home first, which finishes this activity; the follow callback may come after
				// the fragment is detached, so it uses the activity kept in ctx.
				UIHelper.showHome(getActivity());
				List<Long> userList = getSelectedUser();
				// With nothing selected no request is sent and the activity finishes at once.
				if(userList.size() != 0) {
					FocusGuideService.instance().setInvestMaster(getActivity(),userList, new Function<Boolean>(){
						@Override
						public void apply(Boolean complete) {
							if(complete) {
								Toast.makeText(ctx, "关注成功", Toast.LENGTH_SHORT).show();
							}
							// Finishes the activity whether or not following succeeded.
							ctx.finish();
						}
					});
				} else {
					getActivity().finish();
				}
				
				
			}
		});

		fragView.findViewById(R.id.btn_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showHome(getActivity());
						getActivity().finish();
					}
				});
		gridview = (GridView) fragView.findViewById(R.id.gridview);
		gridAdapter = new GridAdapter(ctx);
		gridview.setAdapter(gridAdapter);
		return fragView;
	}
	/**
	 * Maps the selection to user ids in the order the contacts were tapped.
	 */
	private List<Long> getSelectedUser() {
		List<Long> list = new ArrayList<Long>();
		for (UserProfileDTO item : checkedList) {
			list.add(item.getUserId());
		}
		return list;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches only while the grid is empty, so returning to the screen keeps the loaded items
		// and the current selection.
		if(gridAdapter.getCount() == 0) {
			getGuidFriends();
		}
	}
	
	private void getGuidFriends() {
		final Function<List<UserProfileDTO>> fun = new Function<List<UserProfileDTO>>() {
			@Override
			public void apply(List<UserProfileDTO> t) {
				// Hands the adapter a new list holding the result rather than the list the service
				// passed in.
				List<UserProfileDTO> list = new ArrayList<UserProfileDTO>();
				list.addAll(t);
				gridAdapter.addList(list);
			}
		};
		// The request is started from a separate thread rather than the caller's.
		new Thread() {

			@Override
			public void run() {
				FocusGuideService.instance().getFriends(ctx,AppUtil.getPhoneNumber(ctx), fun);
			}
		}.start();
	}

	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		private List<UserProfileDTO> itemList = new ArrayList<UserProfileDTO>();

		public GridAdapter(Context c) {
			mContext = c;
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

		/**
		 * Inflates a new cell on every call and ignores rowView; the check mark comes from
		 * checkedList, not from the old cell.
		 */
		public View getView(int gridid, View rowView, ViewGroup parent) {
			rowView = LayoutInflater.from(mContext).inflate(R.layout.layout_contacts_griditem, null);
			final UserProfileDTO item = itemList.get(gridid);
			
			NetworkImageView photo = (NetworkImageView) rowView.findViewById(R.id.photo);
			final View checkImg = rowView.findViewById(R.id.check_img);
			final TextView nameView = (TextView) rowView.findViewById(R.id.name);
			
			photo.setImageResource(R.drawable.head_default);
			photo.setImageUrl(item.getProfileImageUrl(), ImageLoaderUtil.getImageLoader());
			checkImg.setVisibility(checkedList.contains(item) ? View.VISIBLE : View.INVISIBLE);
			nameView.setText(item.getNickName());
			
			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles membership and the check mark together so they stay in step.
					if (checkedList.contains(item)) {
						checkedList.remove(item);
						checkImg.setVisibility(View.INVISIBLE);
					} else {
						checkedList.add(item);
						checkImg.setVisibility(View.VISIBLE);
					}
				}
			});
			
			return rowView;
		}

		/**
		 * A null list is ignored and the current items stay; otherwise the items are replaced, not
		 * appended.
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
