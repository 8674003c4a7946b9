package com.xs.portfolio.ui;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xs.portfolio.R;
import com.xs.portfolio.adapter.SideMenuAdapter;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.ui.wanted.WantedHomeActivity;

/**
 * Base of the screens with a drawer (the activity form of MainActivity's sections). The layout
 * holds a DrawerLayout drawer_layout whose left drawer is the ListView left_drawer; its rows are
 * the side menu's, and rows 0 to 4 open their screen in place of this one.
 */
public class DrawerActivity extends BaseActivity {
	private static final Class<?>[] SECTIONS = { HomeActivity.class, MyPortfolioActivity.class,
			MasterListActivity.class, SelectedListActivity.class, WantedHomeActivity.class };

	protected DrawerLayout mDrawerLayout;

	protected void initDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new SideMenuAdapter(this));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
				if (position < SECTIONS.length && !SECTIONS[position].isInstance(DrawerActivity.this)) {
					UIHelper.showActivityWithFinish(DrawerActivity.this, SECTIONS[position]);
				}
			}
		});
	}

	public void openOrCloseDrawer() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			mDrawerLayout.openDrawer(GravityCompat.START);
		}
	}
}
