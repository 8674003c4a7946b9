/*
 * Shows the user's own lottery awards. onCreate inflates the list layout, then setRefreshData asks
 * LotteryService for the awards; when a non-null list arrives, it installs an adapter that renders
 * each award's title and time in one row. A "Theme" extra equal to father_day recolors the root
 * layout, and any other value keeps the layout's default background.
 */
package com.xs.portfolio.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.LotteryAward;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.services.LotteryService;
import com.xs.portfolio.web.Function;

import java.util.List;

public class LotterySelfawardActivity extends BaseActivity {

	private ListView lotterySelfList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.lottery_selfrecords);

		lotterySelfList = (ListView) findViewById(R.id.id_listview_selfrecords);
		setRefreshData();
		
		// LotteryActivity sets this extra only when it holds a rule, so the extra may be absent.
		if (getIntent().getStringExtra("Theme") !=  null) {
			if (getIntent().getStringExtra("Theme").equals("father_day"))
				((ViewGroup) findViewById(R.id.id_lotteryself_rl)).setBackgroundColor(0xe0b99572);
		}
	}

	void setRefreshData() {
		LotteryService.instance().getUserAward(this,
				new Function<List<LotteryAward>>() {

					@Override
					public void apply(List<LotteryAward> list) {

						// A null list leaves the ListView without an adapter, so it shows nothing.
						if (list != null) {
							lotterySelfList.setAdapter(new LotterySelfAdapter(
									LotterySelfawardActivity.this, list));
						}
					}
				});
	}
	
	class LotterySelfAdapter extends BaseAdapter {

		private List<LotteryAward> list;
		private Context mContext;

		public LotterySelfAdapter(Context context, List<LotteryAward> list) {
			mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lottery_selfrecords_list, parent, false);
			}
			// 获取控件：
			TextView contentView = ViewHolder.get(convertView,
					R.id.id_lottery_self_content);
			
			TextView timeView = ViewHolder.get(convertView,
					R.id.id_lottery_self_time);

			// 获取数据:
			LotteryAward la = (LotteryAward) getItem(position);

			// 改变界面：
			contentView.setText(la.getTitle());
			timeView.setText(la.getTime());

			return convertView;
		}
	}
}
