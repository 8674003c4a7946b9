/*
 * Entry screen of the ticket-request area, with a navigation drawer. Its menu shows five fixed
 * entries. Tapping one opens WantedListActivity with the row's position (0 to 4) as listType,
 * which maps to newest, interesting, high award, friends and nearby lists. Two buttons open the
 * user's own list (10) and followed list (11) directly, and a third opens WantedRecommendActivity.
 */
package com.xs.portfolio.ui.wanted;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.xs.portfolio.R;
import com.xs.portfolio.adapter.WantedHomeAdapter;
import com.xs.portfolio.ui.DrawerActivity;
import com.xs.portfolio.ui.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WantedHomeActivity extends DrawerActivity {
	private ListView listMenu;
	Button btnMyWanted;
	Button btnMyFollowing;
	Button btnMyRecommend;
	//使用二维数组模拟数据
	private String[][] data = new String[][]{ 
			{"1","最新求票"},
			{"2","你感兴趣的求票"},
			{"3","高悬赏求票"},
			{"4","朋友的求票"},
            {"5","附近的求票"}
	};
	private WantedHomeAdapter dataAdapter;
	private List<Map<String, String>> liData = new ArrayList<Map<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wanted_home);
		setTitle("求票区");
		initDrawer();
		
		initView();
		listMenu = (ListView)findViewById(R.id.list_menu);
		
		// Each row of the table becomes a map with its code under _id and its label under name.
		for (int x = 0; x < data.length; x++) {
	    	Map<String, String> map = new HashMap<String, String>();
	    	map.put("_id", data[x][0]);
	    	map.put("name", data[x][1]);
			liData.add(map);
		}
        dataAdapter = new WantedHomeAdapter(this);
        listMenu.setAdapter(dataAdapter);
        listMenu.setOnItemClickListener(new OnItemClickListenerImpl());
	}

	private void initView() {
		btnMyWanted = (Button)findViewById(R.id.btn_my_wanted);
		btnMyWanted.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WantedHomeActivity.this, WantedListActivity.class);
				intent.putExtra("listType", 10);
				startActivity(intent);
			}
		});
		
		btnMyFollowing = (Button)findViewById(R.id.btn_my_following);
		btnMyFollowing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WantedHomeActivity.this, WantedListActivity.class);
				intent.putExtra("listType", 11);
				startActivity(intent);
			}
		});
		
		btnMyRecommend = (Button)findViewById(R.id.btn_my_recommend);
		btnMyRecommend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showActivityWithoutFinish(WantedHomeActivity.this, WantedRecommendActivity.class);				
			}
		});
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent (WantedHomeActivity.this, WantedListActivity.class);
			// The position is 0-based, so the first row (newest) sends 0 and the fifth (nearby)
			// sends 4, matching the cases in WantedListActivity.
			intent.putExtra("listType", position);
			startActivity(intent);
		}
	}
}
