/*
 * Shows one row per map, each with a title and a NumericView. Every map must carry "name", "_id"
 * (numeric) and "amount" (integer) keys.
 */
package com.xs.portfolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.widget.NumericView;

import java.util.List;
import java.util.Map;

/**
 * 想要定制的主题数量列表适配器
 */
public class EditWantedThemeAdapter extends BaseAdapter {

    // 上下文
    private Context mContext;
    List<Map<String,String>> liDataNumeric;
    

    public EditWantedThemeAdapter(Context context,List<Map<String,String>> list) {
        super();
        mContext = context;
        this.liDataNumeric = list;
    }
    @Override
    public int getCount() {
        return liDataNumeric.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null on an empty list, though getCount is then 0 and no row asks for an item.
        if(null != liDataNumeric && liDataNumeric.size() > 0){
            return liDataNumeric.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if(null != liDataNumeric && liDataNumeric.size() > 0){
            // Long.parseLong throws NumberFormatException if "_id" is missing or not numeric.
            return Long.parseLong(liDataNumeric.get(position).get("_id"));
        }
        return 0;
    }
    
    
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_wanted_amount, parent, false);
        } 
        
        Map<String,String> map = (Map<String, String>) getItem(position);
        
        TextView  txvTitle = ViewHolder.get(convertView, R.id.txv_title);
        NumericView numeric = ViewHolder.get(convertView, R.id.num_field);
        txvTitle.setText(map.get("name"));
        // The numeric widget is tagged with the row id and starts from the parsed "amount".
        numeric.set_id(map.get("_id"));
        numeric.setValue( Integer.parseInt(map.get("amount")));
    
        
        return convertView;
    }

}
