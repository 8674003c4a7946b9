/*
 * Shows styles in a ListView and remembers the last tapped row; the confirm button returns that
 * position as "selectedStyle" with RESULT_OK.
 */
package com.xs.portfolio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xs.portfolio.adapter.personal.UserStyleAdapter;
import com.xs.portfolio.persistence.BaseActivity;

import java.util.ArrayList;

public class UserStyleActivity extends BaseActivity {

	UserStyleAdapter dataAdapter;
	ListView listMenu;
	/**
	 * -1 means no row has been tapped, and confirming in that state only shows a prompt.
	 */
	Integer selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_style);
		initView();
	}

	private void initView() {
		setTitle("选择风格");
		setRightButton("确定", 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectedIndex.intValue()<0) {
					showToastOnly("请选择风格");
				} else {
					Intent intent = new Intent();
					intent.putExtra("selectedStyle", selectedIndex);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		});
		// The adapter starts with an empty list.
		dataAdapter = new UserStyleAdapter(this, new ArrayList<>());
		listMenu = (ListView) findViewById(R.id.list_menu);
		listMenu.setAdapter(dataAdapter);
		listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectedIndex = position;
				// Makes the rows redraw after the selection changes.
				dataAdapter.notifyDataSetChanged();
			}
		});
	}
}
