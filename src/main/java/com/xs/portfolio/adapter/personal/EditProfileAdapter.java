/*
 * Builds a fixed six-row form for one user profile: avatar, nickname, intro, style, birth date and
 * industry. getView picks each row's content by position. It first resets every widget of a
 * recycled row, then fills only the ones that row uses. Only the nickname row has an enabled text
 * field, and its watcher writes trimmed text back into the same profile object, so that object is
 * both what is shown and what is edited. refresh swaps in another profile and redraws all rows.
 */
package com.xs.portfolio.adapter.personal;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.UserProfileDTO;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.util.StringUtils;

/**
 * 修改资料
 * 
 *
 */
public class EditProfileAdapter extends BaseAdapter {

	/**
	 * Starts as an empty profile. The nickname watcher writes into whichever object this field
	 * holds at the time, so after refresh edits go to the new object.
	 */
	private UserProfileDTO data;
	private Context mContext;

	final LruCache<String, Bitmap> lruCache;
	ImageLoader.ImageCache imageCache;
	RequestQueue requestQueue;

	public EditProfileAdapter(Context context) {
		data = new UserProfileDTO();
		this.mContext = context;

		// With the default sizing an LruCache counts entries, so this keeps at most 20 bitmaps.
		lruCache = new LruCache<String, Bitmap>(20);
		// Adapts the LRU map to Volley's ImageCache so loaded images are stored and looked up by
		// the same key.
		imageCache = new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String key) {
				return lruCache.get(key);
			}

			@Override
			public void putBitmap(String key, Bitmap value) {
				lruCache.put(key, value);
			}
		};

		// The application context must be an AppContext, or this cast throws.
		requestQueue = ((AppContext) mContext.getApplicationContext()).getRequestQueue();
	}

	@Override
	public int getCount() {
		// The count must match the six position branches in getView.
		return 6;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_simple_edit, parent, false);

			// The watcher is attached only when the row is first inflated, so a recycled view
			// never gains a second listener.
			final EditText edtDetail = ViewHolder.get(convertView, R.id.edt_detail);
			edtDetail.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The tag holds the position of the row currently bound. Only row 1 (nickname)
					// saves text, so typing in any other row leaves the profile unchanged.
					if (Integer.valueOf(1).equals(edtDetail.getTag(R.id.edt_detail))) {
						String nickName = s.toString().trim();
						// Blank text and the hint text typed in literally are ignored, so the
						// previous nickname stays. This also covers the setText("") below, which
						// fires the watcher on every bind.
						if (nickName.length() == 0 || "请输入昵称".equalsIgnoreCase(nickName)) {
							return;
						}

						data.setNickName(nickName);
					}
				}
			});
		}

		ImageView imgIcon = ViewHolder.get(convertView, R.id.img_icon);
		TextView txvTitle = ViewHolder.get(convertView, R.id.txv_title);
		ImageView imgAccessory = ViewHolder.get(convertView, R.id.img_accessory);
		ImageView imgThumb = ViewHolder.get(convertView, R.id.img_thumb);
		EditText edtDetail = ViewHolder.get(convertView, R.id.edt_detail);
		TextView txvDetail = ViewHolder.get(convertView, R.id.txv_detail);
		// The tag is set before the setText calls below because they trigger the watcher, which
		// reads it.
		edtDetail.setTag(R.id.edt_detail, position);

		// Recycled views keep the visibility, text and enabled state of their last row, so all of
		// them are reset here.
		imgIcon.setVisibility(View.GONE);
		imgAccessory.setVisibility(View.VISIBLE);
		imgThumb.setVisibility(View.GONE);

		edtDetail.setText("");
		edtDetail.setHint("");
		edtDetail.setEnabled(false);
		edtDetail.setVisibility(View.GONE);
		txvDetail.setVisibility(View.VISIBLE);
		txvDetail.setText("");

		if (position == 0) { // 用户头像
			txvTitle.setText("头像");
			txvDetail.setVisibility(View.GONE);

			imgThumb.setVisibility(View.VISIBLE);
            if (data.getAvatar() != null) {
                imgThumb.setImageBitmap(data.getAvatar());
            } else {
                imgThumb.setImageResource(R.drawable.ico_user_avatar);
            }
		} else if (position == 1) { // 用户昵称
			txvTitle.setText("用户昵称");
			txvDetail.setVisibility(View.GONE);
			edtDetail.setVisibility(View.VISIBLE);
			if (StringUtils.isNotBlank(data.getNickName())) {
				edtDetail.setText(data.getNickName());
			} else {
				edtDetail.setHint("请输入昵称");
			}
			edtDetail.setEnabled(true);
		} else if (position == 2) { // 简介
			txvTitle.setText("简介");
			if (StringUtils.isNotBlank(data.getIntro())) {
                // Intros longer than five characters are cut, e.g. "abcdefgh" shows as "abcde...";
                // five characters or fewer show unchanged.
                String intro = data.getIntro().length() > 5 ? data.getIntro().substring(0, 5)+"..." :data.getIntro();
				txvDetail.setText(intro);
			}
		} else if (position == 3) { // 风格
			txvTitle.setText("风格");
			if (data.getStyle() != null) {
                int idx = data.getStyle();
                // The style value is an index into these labels: 0 growth, 1 value, 2 balanced.
                int[] arr = new int[]{R.string.portfolio_style_growth_txt, R.string.portfolio_style_value_txt, R.string.portfolio_style_balanced_txt};
                txvDetail.setText(arr[idx]);
			}
		} else if (position == 4) { // 出生年月
			txvTitle.setText("出生年月");
			if (StringUtils.isNotBlank(data.getBirthDate())) {
				txvDetail.setText(data.getBirthDate());
			}
		} else if (position == 5) { // 目前从事行业
			txvTitle.setText("目前从事行业");
			if (StringUtils.isNotBlank(data.getIndustry())) {
				txvDetail.setText(data.getIndustry());
			}
		}

		return convertView;
	}

	/**
	 * Replaces the whole profile object and redraws all six rows from it.
	 */
	public void refresh(UserProfileDTO data) {
		this.data = data;
        this.notifyDataSetChanged();
	}

}
