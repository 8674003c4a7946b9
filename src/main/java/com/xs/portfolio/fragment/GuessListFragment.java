/*
 * Shows the list of guesses, each row with the creator's avatar, title, creation time and a live
 * countdown. refresh asks GuessService for the list, sorts it, cancels every running row timer and
 * hands the list to GuessListAdapter. The adapter builds each row, picks which join button to show
 * and, through startTime, registers a one-second TimeCount in the shared timers list, tagged on
 * the row's countdown view so a recycled row can cancel it. A static needUpdate flag, set by
 * updateData, makes the next onResume reload, and onDestroyView cancels all timers.
 */
package com.xs.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.GuessData;
import com.xs.portfolio.bean.GuessDataDetail;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.GuessService;
import com.xs.portfolio.ui.ActivityForFragment;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GuessListFragment extends BaseFragment {

	private View fragView;
	private BaseActivity ctx;
	private ListView guessListView ;
	private GuessListAdapter guessListAdapter;
	/**
	 * Every running row countdown, kept by this fragment so refresh and onDestroyView can cancel
	 * them all at once.
	 */
	private List<TimeCount> timers = new ArrayList<TimeCount>();
	/**
	 * Static, so it is shared by all instances and outlives this fragment being recreated; it is
	 * read and cleared only in onResume.
	 */
	private static boolean needUpdate = false;


	/**
	 * Only marks the list stale; the reload happens on the next onResume, not here.
	 */
	public static void updateData() {
		needUpdate = true;
	}

	public static void start(Context ctx) {
		ActivityForFragment.startFragment(ctx,GuessListFragment.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ctx = (BaseActivity) this.getActivity();
		fragView = inflater.inflate(R.layout.frag_guess_list, container, false);
		ImageButton backButton = (ImageButton) fragView.findViewById(R.id.guess_header_back);
		backButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ctx.finish();
			}
		});

		ImageButton createButton = (ImageButton) fragView.findViewById(R.id.guess_header_more);
		// Anonymous users get no create button; the listener below is still attached but the view
		// is gone.
		if(AuthorityUtil.isAnonymousLogin()) {
			createButton.setVisibility(View.GONE);
		}
		createButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				BetCreateFragment.start(ctx);
			}
		});
		guessListView = (ListView) fragView.findViewById(R.id.guess_list);
		guessListAdapter = new GuessListAdapter(ctx);
		// The adapter is set on the ListView only when the first list result arrives.
		refresh();
		return fragView;
	}


	@Override
	public void refresh() {
		// Callback for the asynchronous list request: sort, stop old timers, then rebind.
		Function<List<GuessData>> fun = new Function<List<GuessData>>(){

			@Override
			public void apply(List<GuessData> list) {
				// Sorts by countdown, largest first, so guesses with the most time left lead and
				// finished ones (countdown 0) sink to the end; e.g. countdowns 5000, 0, 12000
				// become 12000, 5000, 0.
				Collections.sort(list, new Comparator<GuessData>() {

					@Override
					public int compare(GuessData b1, GuessData b2) {
						return b1.getCountdown() > b2.getCountdown() ? -1 :
							   b1.getCountdown() < b2.getCountdown() ? 1 : 0; 
					}
				});
				// Timers from the previous data must stop before rows are rebuilt, or they keep
				// writing to discarded views.
				cancelTimers();
				guessListAdapter.addAll(list);
				guessListView.setAdapter(guessListAdapter);
			}
		};
		GuessService.instance().getGuessList(ctx, fun);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads once per updateData call, then clears the flag so later resumes do not refetch.
		if(needUpdate) {
			refresh();
			needUpdate = false;
		}

	}

	@Override
	public void onDestroyView() {
		// Cancelled before the view is torn down so no tick touches the destroyed row views.
		cancelTimers();
		super.onDestroyView();
	}

	private void cancelTimers() {
		for (TimeCount t : timers) {
			t.cancel();
		}
		timers.clear();
	}
	/**
	 * One row's countdown: writes the remaining time into the pending label each second and, when
	 * it ends, swaps that label for the completed one and hides both join buttons.
	 */
	class TimeCount extends CountDownTimer {
		private TextView txt, txtComplete;
		private TextView joinYes, joinNo;

		public TimeCount(long millisInFuture, long countDownInterval,
				TextView nocomplete, TextView complete, TextView joinYes, TextView joinNo) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			txtComplete = complete;
			txt = nocomplete;
			this.joinYes = joinYes;
			this.joinNo = joinNo;
			// Shows the starting value at once, even when the timer is never started because the
			// time is already up.
			txt.setText(DateUtil.formatSurplusTime_(millisInFuture));
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			joinYes.setVisibility(View.GONE);
			joinNo.setVisibility(View.GONE);
			txtComplete.setVisibility(View.VISIBLE);
			txt.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			txt.setText(DateUtil.formatSurplusTime_(millisUntilFinished));
		}
	}

	/**
	 * Only a positive leftTime starts the timer, tags it on the countdown view for later
	 * cancellation in getView, and adds it to timers; zero or less just leaves the constructor's
	 * formatted text in place.
	 */
	private void startTime(long leftTime, TextView nocomplete, TextView complete,
			TextView joinYes, TextView joinNo) {
		TimeCount timeCount = new TimeCount(leftTime, 1000, nocomplete, complete, joinYes, joinNo);
		 if(leftTime > 0) {  
		   timeCount.start();  
		   nocomplete.setTag(timeCount);
		   timers.add(timeCount);
		}
	}
	public class GuessListAdapter extends BaseAdapter{
		List<GuessData> guessList = new ArrayList<GuessData>();

		private Context mContext;

		public GuessListAdapter(Context c) {
			mContext = c;
		}

		public void addAll(List<GuessData> list) {
			guessList.clear();
			guessList.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return guessList.size();
		}

		@Override
		public Object getItem(int position) {
			return guessList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		/**
		 * Every row is freshly inflated; a passed-in recycled row is used only to find and cancel
		 * the timer tagged on its countdown view, so a scrolled-away row's timer does not keep
		 * running.
		 */
		public View getView(int gridid, View rowView, ViewGroup parent) {
			if (rowView != null) {
				Object old = rowView.findViewById(R.id.add_follower).getTag();
				if (old instanceof TimeCount) {
					((TimeCount) old).cancel();
					timers.remove(old);
				}
			}
			rowView = LayoutInflater.from(mContext).inflate(R.layout.list_item_guess, null);
			final GuessData item = guessList.get(gridid);

			NetworkImageView imageView = (NetworkImageView) rowView.findViewById(R.id.img_icon);
			imageView.setImageUrl(CommonUtils.getAvatar(String.valueOf(item.getUserId())), ImageLoaderUtil.getImageLoader());

			final TextView userName = (TextView) rowView.findViewById(R.id.txv_user_name);
			userName.setText(item.getNickName());

			final TextView guessName = (TextView) rowView.findViewById(R.id.id_guess_list_title);
			guessName.setText(item.getTitle());

			final TextView date = (TextView) rowView.findViewById(R.id.id_guess_list_date);
			// Drops the last three characters of the creation time; a string shorter than three
			// characters makes substring throw.
			date.setText("创建时间:"+ item.getCreateTime().substring(0, item.getCreateTime().length() - 3));

			final TextView joinYes = (TextView) rowView.findViewById(R.id.id_guess_list_status_yes);
			final TextView joinNo = (TextView) rowView.findViewById(R.id.id_guess_list_status_no);

			// The details button loads the guess detail and, when it comes back non-null, opens
			// the read-only preview.
			joinYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Function<GuessDataDetail> fun = new Function<GuessDataDetail>() {
						@Override
						public void apply(GuessDataDetail obj) {
							if(obj != null) {
								GuessPreview2Fragment.start(getActivity(), obj);
							}
						}
					};
					GuessService.instance().getGuessDetail(ctx, item.getId(), fun);
				}
			});

			// The bet button passes only the guess id, under "id", to the betting screen.
			joinNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", item.getId());
					GuessCathecticFragment.start(ctx, bundle);
				}
			});

			// Logged-in users who joined or who created the guess get the details button, others
			// get the bet button; anonymous users get neither.
			if(!AuthorityUtil.isAnonymousLogin()) {
				if(item.getJoined() || item.getUserId().longValue() == CommonUtils.getUserId(ctx)) {
					joinNo.setVisibility(View.GONE);
					joinYes.setVisibility(View.VISIBLE);
				} else {
					joinYes.setVisibility(View.GONE);
					joinNo.setVisibility(View.VISIBLE);
				}
			} else {
				joinNo.setVisibility(View.GONE);
				joinYes.setVisibility(View.GONE);
			}
			final TextView nocomplete = (TextView) rowView.findViewById(R.id.add_follower);
			final TextView complete = (TextView) rowView.findViewById(R.id.add_follower_complete);
			
			// A countdown of exactly 0 shows the completed state and overrides the button choice
			// above; any other value goes to startTime, so a negative one is displayed but never
			// counted down.
			if(item.getCountdown() == 0) {
				joinNo.setVisibility(View.GONE);
				joinYes.setVisibility(View.GONE);
				nocomplete.setVisibility(View.GONE);
				complete.setVisibility(View.VISIBLE);
			} else {
				complete.setVisibility(View.GONE);
				nocomplete.setVisibility(View.VISIBLE);
				startTime(item.getCountdown(), nocomplete, complete, joinYes, joinNo);
			}
			
			return rowView;
		}

	}

}
