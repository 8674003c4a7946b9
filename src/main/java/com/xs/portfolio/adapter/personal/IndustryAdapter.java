/*
 * Lists industries under sticky category headers and shows a check icon on the row whose industry
 * id matches the stored selection. Rows and headers are both resolved by position through
 * IndustryData. getView reads getIndustry, getHeaderId groups rows by the industry's pid, and
 * getHeaderView titles the group via getCategeory. The selection is kept as an id, set from a row
 * position or directly, and neither setter redraws, so the list must be refreshed for the check to
 * move.
 */
package com.xs.portfolio.adapter.personal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.IndustryDTO;
import com.xs.portfolio.bean.IndustryData;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.util.ScreenUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class IndustryAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	/**
	 * 0L stands for no choice unless some industry really has id 0.
	 */
	private Long industryId = 0L; //当前选中id
	private Context mContext;
	private IndustryData mData;

    public IndustryAdapter(Context context, IndustryData data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null data set shows an empty list instead of failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.list_simple_section, parent, false);
        }

        TextView txvTitle = ViewHolder.get(convertView, R.id.txv_title);

        // Takes the row position and asks the data for that row's category name.
        IndustryDTO data = mData.getCategeory(position);

        txvTitle.setText(data == null ? "" : data.getName());
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_simple_menu, parent, false);

			ImageView imgAccessory = ViewHolder.get(convertView, R.id.img_accessory);
			imgAccessory.setImageResource(R.drawable.ico_checked_blue);
			// The context must be an Activity for this cast. The check icon is set up once per
			// inflated view as a 35dp square, right-aligned and vertically centred.
			int size = ScreenUtils.getPixelsByDip((Activity) mContext, 35);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imgAccessory.setLayoutParams(layoutParams);

			ImageView imgIcon = ViewHolder.get(convertView, R.id.img_icon);
			imgIcon.setVisibility(View.GONE);
			TextView txvDetail = ViewHolder.get(convertView, R.id.txv_detail);
            txvDetail.setVisibility(View.GONE);
		}

		TextView txvTitle = ViewHolder.get(convertView, R.id.txv_title);
		ImageView imgAccessory = ViewHolder.get(convertView, R.id.img_accessory);

        IndustryDTO data = mData.getIndustry(position);
        txvTitle.setText(data == null ? "" : data.getName());
        // Both sides are Long, so equals compares by value; a row with no industry is compared
        // against 0L.
        imgAccessory.setVisibility(industryId.equals(data == null ? 0L : data.getId().longValue()) ? View.VISIBLE : View.GONE);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
        IndustryDTO data = mData.getIndustry(position);
        // Rows with no industry or no pid all fall under header id 0.
        return data == null || data.getPid() == null ? 0 : data.getPid().longValue();
	}

    /**
     * Stores the id, not the position, so the check stays with the same industry if positions
     * shift.
     */
    public void setSelectedIndex(int pos) {
        IndustryDTO data = mData.getIndustry(pos);
        industryId = data.getId();
    }

    public Long getIndustryId() {
        return industryId;
    }

    /**
     * Sets the selection by id, for example from a value saved earlier.
     */
    public void setInustryId(long id) {
        this.industryId = id;
    }
}
