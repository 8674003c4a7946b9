/*
 * Shows Notice items, each in a list_notice row with title, content and time texts.
 */
package com.xs.portfolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.Notice;
import com.xs.portfolio.persistence.ViewHolder;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
	private Context mContext;
	List<Notice> liData;
	public NoticeListAdapter(Context context, List<Notice> dataList) {
		super();
		mContext = context;
		liData = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return liData == null ? 0 : liData.size();
	}

	@Override
	public Object getItem(int location) {

		return liData.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated with parent for layout parameters but not attached to it; a
		// recycled view is reused and refilled below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_notice, parent, false);
		}

		ImageView imvIcon = ViewHolder.get(convertView, R.id.img_icon);
		TextView txvTitle = ViewHolder.get(convertView, R.id.txv_title);
		TextView txvContent = ViewHolder.get(convertView, R.id.txv_content);
		TextView txvTime = ViewHolder.get(convertView, R.id.txv_time);

		// set default value for components
		txvTitle.setText("");
		txvContent.setText("");
		txvTime.setText("");

		// Each field is set only when it is non-null; otherwise the empty text set above stays, so
		// a recycled row never shows another notice's value.
		Notice data = liData.get(position);
		if (data.getTitle() != null) {
			txvTitle.setText(data.getTitle());
		}
		if (data.getContent() != null) {
			txvContent.setText(data.getContent());
		}
		if (data.getDate() != null) {
			txvTime.setText(data.getDate());
		}

		return convertView;
	}
}
