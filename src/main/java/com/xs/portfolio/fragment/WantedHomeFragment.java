/*
 * Builds a list screen titled 求票区. It has a menu toggle, an add button, three shortcut buttons, a
 * list whose rows open filtered lists, and a web view that loads a fixed advertisement page.
 * onCreateView inflates the layout first, because initMain, initView and initWebView all look up
 * views inside it. The menu toggle reaches the host activity through the
 * SlidingMenu.FragmentHolder reference taken in onAttach. When the host does not implement that
 * interface, toggle clicks do nothing. Every list-opening action starts WantedListActivity with an
 * integer listType extra chosen by the caller.
 */
package com.xs.portfolio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.xs.portfolio.AppContext;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.WantedHomeAdapter;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.ui.wanted.AddWantedActivity;
import com.xs.portfolio.ui.wanted.WantedListActivity;
import com.xs.portfolio.ui.wanted.WantedRecommendActivity;
import com.xs.portfolio.widget.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WantedHomeFragment extends BaseFragment {

	private View fragView;
	
	private AppContext appContext;
	private BaseActivity ctx;

	private WantedHomeAdapter dataAdapter;
    private ListView listMenu;
    
    private List<Map<String, String>> liData = new ArrayList<Map<String, String>>();
    Button btnMyWanted, btnMyFollowing, btnMyRecommend;
    
    /**
     * Host activity viewed as a menu holder. It stays null when the cast in onAttach fails.
     */
    private SlidingMenu.FragmentHolder mHolder;
    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_wanted_home, container,
				false);

		appContext = (AppContext) this.getActivity().getApplication();
		ctx = (BaseActivity) this.getActivity();

		initMain();
		
		initView();
		
		initWebView();
		
		return fragView;
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement the interface, this only logs a message, leaves
			// mHolder null, and toggleMenu then ignores clicks.
			mHolder = (SlidingMenu.FragmentHolder) activity;
		} catch (ClassCastException e) {
			Log.v(TAG, activity.toString()
					+ " should implement FragmentHolder");
		}
	}
	
	private void initMain(){
		ImageButton btnToggoleMenu = (ImageButton) fragView
				.findViewById(R.id.btn_toggle_menu);
		btnToggoleMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu(v);
			}
		});

		ImageButton btnRightAction = (ImageButton) fragView.findViewById(R.id.btn_right_action);
		btnRightAction.setBackgroundResource(R.drawable.btn_portfolio_add_bg);
		// The add button is hidden here. initView, which runs next, fetches the same view and sets
		// an equivalent listener and background, but does not change the visibility.
		btnRightAction.setVisibility(View.GONE);
		btnRightAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showActivityWithoutFinish(ctx, AddWantedActivity.class);
			}
		});
	}
	
	// 滑动菜单，调用接口
	protected void toggleMenu(View view) {
		// The null check covers hosts whose FragmentHolder cast failed in onAttach.
		if (mHolder != null)
			mHolder.toggleMenu(view);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		WebView advertisement = (WebView) fragView.findViewById(R.id.advertisement);
		// LOAD_NO_CACHE fetches the page from the network on each load. The database and app-cache
		// files go to a webcache folder under the app's cache directory.
		advertisement.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		advertisement.getSettings().setDomStorageEnabled(true);
		advertisement.getSettings().setDatabaseEnabled(true);
		advertisement.getSettings().setJavaScriptEnabled(true);
		// The same folder is used for both the database path and the app-cache path.
		String cacheDirPath = ctx.getCacheDir()+"/webcache";
		advertisement.getSettings().setDatabasePath(cacheDirPath);
		advertisement.getSettings().setAppCachePath(cacheDirPath);
		advertisement.getSettings().setAppCacheEnabled(true);
		advertisement.loadUrl("https://www.portfolio-ads.example/portreq.html");
	}
	
	private void initView() {

		TextView title = (TextView) fragView.findViewById(R.id.txv_title);
		title.setText("求票区");

		ImageButton btnRightButton = (ImageButton) fragView.findViewById(R.id.btn_right_action);
		btnRightButton.setBackgroundResource(R.drawable.btn_portfolio_add_bg);
		btnRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showActivityWithoutFinish(ctx, AddWantedActivity.class);
			}
		});
		
	    btnMyWanted = (Button)fragView.findViewById(R.id.btn_my_wanted);
	    btnMyWanted.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, WantedListActivity.class);
				// The fixed values 10 and 11 lie apart from the row positions that the list passes
				// as listType. As long as the list has fewer than 10 rows, each value selects a
				// different list.
				intent.putExtra("listType", 10);
		    	ctx.startActivity(intent);
			}
	    });
	    
	    btnMyFollowing = (Button)fragView.findViewById(R.id.btn_my_following);
	    btnMyFollowing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, WantedListActivity.class);
				intent.putExtra("listType", 11);
		    	ctx.startActivity(intent);
			}
	    });
	    
	    btnMyRecommend = (Button)fragView.findViewById(R.id.btn_my_recommend);
	    btnMyRecommend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recommendation screen opens without an extra, unlike the two list buttons
				// above.
				UIHelper.showActivityWithoutFinish(ctx, WantedRecommendActivity.class);
			}
	    });
	    
	    listMenu = (ListView) fragView.findViewById(R.id.list_menu);
	    dataAdapter = new WantedHomeAdapter(ctx);
	    listMenu.setAdapter(dataAdapter);
	    // Row clicks go to the inner listener below, which forwards the row position.
	    listMenu.setOnItemClickListener(new OnItemClickListenerImpl());
	}
	
	/**
	 * Passes the clicked row position straight through as listType and ignores the id. For
	 * example, row 2 opens WantedListActivity with listType 2.
	 */
	private class OnItemClickListenerImpl implements OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id){
			Intent intent = new Intent(ctx, WantedListActivity.class);
			intent.putExtra("listType", position);
	    	ctx.startActivity(intent);
		}
	}
}
