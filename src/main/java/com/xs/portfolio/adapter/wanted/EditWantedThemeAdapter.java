/*
 * Shows an editable list of amount rows backed by the caller's list of string maps, each read for
 * "_id", "name" and "amount". getView inflates or reuses a row and binds the name, id and amount.
 * It sets a delete button that removes that map from the same list object the caller passed in and
 * then redraws. It also sets a long press that reveals the delete button. Row backgrounds cycle
 * through a fixed table of six drawables by position.
 */
package com.xs.portfolio.adapter.wanted;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.widget.NumericView2;

import java.util.List;
import java.util.Map;

public class EditWantedThemeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the delete button's visibility as the layout first inflates it, so recycled rows can
	 * be put back to that state.
	 */
	private int mDeleteDefaultVisibility = View.VISIBLE;
	List<Map<String, String>> liDataNumeric;
	
	public EditWantedThemeAdapter(Context context,List<Map<String, String>> dataList) {
		mContext = context;
		liDataNumeric = dataList;
	}

	@Override
	public int getCount() {
		int size = liDataNumeric.size();
		return size;
	}

	@Override
	public Object getItem(int position) {
		
		return liDataNumeric!=null&&liDataNumeric.size()>0&&position<liDataNumeric.size()&&position>-1?liDataNumeric.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		
		// Out-of-range positions give 0; otherwise "_id" must parse as a long, or Long.parseLong
		// throws NumberFormatException.
		return liDataNumeric!=null&&liDataNumeric.size()>0&&position<liDataNumeric.size()&&position>-1?Long.parseLong(liDataNumeric.get(position).get("_id")):0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_wanted_amount, null);
		}else{
			view = convertView;
		}
		
		final ImageButton delete = (ImageButton)view.findViewById(R.id.delete);
		// A fresh row records the layout's default visibility. A recycled row is reset to it, so a
		// delete button revealed by a long press on an earlier item does not carry over.
		if (convertView == null) {
			mDeleteDefaultVisibility = delete.getVisibility();
		} else {
			delete.setVisibility(mDeleteDefaultVisibility);
		}
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the position captured at the last bind; the listener is replaced on every
				// bind, so it removes the item the row now shows.
				liDataNumeric.remove(position);
				notifyDataSetChanged();
				
			}
		});
		
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false lets the long press continue to other handlers. This is the only
				// place the delete button is shown; a reused row gets its inflated visibility back.
				delete.setVisibility(View.VISIBLE);
				return false;
			}
		});
		
		Map<String, String> item = (Map<String, String>) getItem(position);
		final TextView txvTitle = (TextView) ViewHolder.get(view, R.id.txv_title);

		// The modulo repeats the six backgrounds, e.g. position 7 uses index 1 and position 12
		// uses index 0.
		txvTitle.setBackgroundResource(BACKGROUNDPNG[position%6]);
		NumericView2 numeric = (NumericView2) ViewHolder.get(view, R.id.num_field);

		txvTitle.setText(item.get("name"));
		numeric.set_id(item.get("_id"));
		// "amount" must be an integer string; a non-numeric value makes Integer.parseInt throw.
		numeric.setValue(Integer.parseInt(item.get("amount")));
		return view;
	}
	
	private static final int [] BACKGROUNDPNG = {R.drawable.orange_theme_button_bg_nor,R.drawable.pink_theme_button_bg_nor,R.drawable.blue_theme_button_bg_nor,
								R.drawable.red_theme_button_bg_nor,R.drawable.green_theme_button_bg_nor,R.drawable.blue2_theme_button_bg_nor};
}
