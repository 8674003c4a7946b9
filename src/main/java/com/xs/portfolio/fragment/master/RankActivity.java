/*
 * Shows a ranking list for the assets or invite ranking, chosen by the int extra under
 * KEY_RANK_TYPE, plus a summary line about the current user's own standing. The activity and its
 * adapter share one list object, so clearing rankListData in refresh() also empties the adapter's
 * rows. onStart triggers a fetch through RankService only when that list is empty. The callback
 * fills the summary text and then replaces the adapter rows. Tapping a row's avatar or name opens
 * UserDetailsActivity for that user.
 */
package com.xs.portfolio.fragment.master;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.RankData;
import com.xs.portfolio.bean.RankResData;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.RankService;
import com.xs.portfolio.ui.UserDetailsActivity;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity {
    public static final String KEY_RANK_TYPE = "rank_type";

    public static final int TYPE_VALUE_ASSETS = 1;

    public static final int TYPE_VALUE_INVITE = 4;

    private TotalAssertListAdapter lvMasterAapter;
    private PullToRefreshListView lvMaster;
    /**
     * Passed by reference to the adapter in initMasterList, so this list and the adapter's list
     * are the same object.
     */
    private List<RankData> rankListData = new ArrayList<RankData>();

    /**
     * Also read inside the adapter to choose each row's label, so it must be set before rows are
     * bound.
     */
    private int type = TYPE_VALUE_ASSETS;

    TextView rancContent;

    public void onClickBack(View view) {
        finish();
    }

    /**
     * Builds "height x width" from float pixel values, so the result looks like "1920.0x1080.0";
     * density is read but not part of the string.
     */
    private String getResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        float density = dm.density;
        float width = dm.widthPixels;
        float height = dm.heightPixels;

        StringBuffer sb = new StringBuffer();
        sb.append(height);
        sb.append("x");
        sb.append(width);
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_master_list);

        // Any value other than TYPE_VALUE_ASSETS is treated as the invite ranking both here and in
        // the callback and adapter.
        type = getIntent().getIntExtra(KEY_RANK_TYPE, TYPE_VALUE_ASSETS);

        TextView title = (TextView) findViewById(R.id.master_list_title);
        title.setText(type == TYPE_VALUE_ASSETS ? R.string.activity_title_totalassert : R.string.activity_title_ivitenumber);

        rancContent = (TextView) findViewById(R.id.rank_content);
        rancContent.setVisibility(View.VISIBLE);

        initMasterList();
    }

    private void initMasterList() {
        lvMaster = (PullToRefreshListView) findViewById(R.id.listview_master);
        TextView emptyView = (TextView) findViewById(R.id.master_empty);
        lvMasterAapter = new TotalAssertListAdapter(this, rankListData);
        lvMaster.setAdapter(lvMasterAapter);
        lvMaster.setEmptyView(emptyView);
    }

    public void onSearchMaster(View view) {
    }

    public void onGoDetails(View view) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching only on an empty list keeps the current rows when the user returns from a
        // pushed screen, such as UserDetailsActivity.
        if (rankListData.size() == 0) {
            refresh();
        }
    }

    /**
     * Clears before fetching; the callback then replaces the rows with the response.
     */
    public void refresh() {
        rankListData.clear();
        setMasterData();
    }

    void setMasterData() {
        // The callback runs with a null response when there is nothing to show, in which case both
        // the summary text and the rows stay as they are.
        RankService.instance().getRankByType(this, type, CommonUtils.getUserId(this), new Function<RankResData>() {
            @Override
            public void apply(RankResData rankRes) {
                if (rankRes != null) {
                    if (type == TYPE_VALUE_ASSETS) {
                        // The user counts as ranked only when their rank fits inside the returned
                        // list; e.g. with 50 rows, rank 12 shows the ranked message and rank 80
                        // falls to the unranked one.
                        if (rankRes.getCurrent() != null && rankRes.getCurrent().getRank() <= rankRes.getList().size()) {
                            rancContent.setText(getString(R.string.rank_content_assets, (int) rankRes.getCurrent().getValue(), rankRes.getCurrent().getRank()));
                        } else {
                            // Fallback amount for the unranked message: 0 for an anonymous login,
                            // 1000000 otherwise, and replaced by the user's own value whenever a
                            // current entry exists.
                            Integer money = 0;
                            if (AuthorityUtil.isAnonymousLogin()) {
                                money = 0;
                            } else {
                                money = 1000000;
                            }

                            if (rankRes.getCurrent() != null)
                                money = (int) rankRes.getCurrent().getValue();

                            rancContent.setText(getString(R.string.no_rank_content_assets, money));
                        }
                    } else {
                        if (rankRes.getCurrent() != null && rankRes.getCurrent().getRank() <= rankRes.getList().size()) {
                            Double value = rankRes.getCurrent() != null ? rankRes.getCurrent().getValue() : 0.0;
                            rancContent.setText(getString(R.string.rank_content_invit, value.intValue(), rankRes.getCurrent().getRank()));
                        } else {
                            Double value = rankRes.getCurrent() != null ? rankRes.getCurrent().getValue() : 0.0;
                            rancContent.setText(getString(R.string.no_rank_content_invit, value.intValue()));
                        }
                    }
                    // Rows replace whatever the list already holds, so overlapping responses do
                    // not duplicate them.
                    lvMasterAapter.refresh(rankRes.getList());
                }
            }
        });
    }

    /**
     * Binds each RankData to a row showing its rank, name, avatar and truncated value. The row's
     * ViewHolder doubles as the click listener for the avatar and name.
     */
    public class TotalAssertListAdapter extends BaseAdapter {

        Context context;
        List<RankData> list;
        LayoutInflater inflater;

        public TotalAssertListAdapter(Context context, List<RankData> list) {
            this.context = context;
            this.list = list;
            this.inflater = LayoutInflater.from(context);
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
            ViewHolder holder;

            if (convertView == null) {
                // Inflating with the parent but attachToRoot false lets the row keep the layout
                // params from its XML.
                convertView = this.inflater.inflate(R.layout.master_total_assets_listitem, parent, false);
                holder = new ViewHolder();

                holder.rank = (TextView) convertView.findViewById(R.id.rank);
                holder.name = (TextView) convertView.findViewById(R.id.txv_user_name);
                holder.userFace = (NetworkImageView) convertView.findViewById(R.id.img_icon);
                holder.assets = (TextView) convertView.findViewById(R.id.assets_value);
                holder.txvintro = (TextView) convertView.findViewById(R.id.txv_intro);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RankData data = (RankData) getItem(position);
            holder.rank.setText(Integer.toString(data.getRank()));
            holder.name.setText(data.getName());
            // Stored on the holder because onClick has no position; each rebind overwrites it for
            // recycled rows.
            holder.userId = data.getId();
            Double value = data.getValue();
            holder.assets.setText(String.valueOf(value.intValue()));
            holder.userFace.setDefaultImageResId(R.drawable.head_default);
            holder.userFace.setImageUrl(data.getImageUrl(), ImageLoaderUtil.getImageLoader());
            // Only ranks 1 to 3 get the blue oval; recycled views must have their background
            // cleared explicitly, or a reused top-three row would keep the oval.
            if (data.getRank() >= 4) {
                // View.setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) { //Build.VERSION_CODES.JELLY_BEAN:
                    holder.rank.setBackground(null);
                } else {
                    holder.rank.setBackgroundDrawable(null);
                }
            } else
                holder.rank.setBackgroundResource(R.drawable.shape_oval_blue);

            if (type == TYPE_VALUE_ASSETS) {
                holder.txvintro.setText("总资产:");
            } else {
                holder.txvintro.setText("邀请数:");
            }

            // Listeners are attached on every bind, which simply reassigns the same holder.
            holder.userFace.setOnClickListener(holder);
            holder.name.setOnClickListener(holder);

            return convertView;
        }

        /**
         * Clears and copies into the shared list, so the activity's rankListData ends up holding
         * the same rows.
         */
        public void refresh(List<RankData> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        public void add(RankData data) {
            this.list.add(data);
            notifyDataSetChanged();
        }

        public void addList(List<RankData> listData) {
            this.list.addAll(listData);
            notifyDataSetChanged();
        }

        public class ViewHolder implements View.OnClickListener {
            TextView rank;
            TextView name;
            NetworkImageView userFace;
            TextView assets;
            TextView txvintro;

            long userId;

            @Override
            public void onClick(View v) {
                // Only the avatar and name register this listener, so the check just confirms the
                // source before opening the user's details.
                if (v == this.userFace || v == this.name) {
                    Intent intent = new Intent(context, UserDetailsActivity.class);
                    intent.putExtra("userId", userId);
                    context.startActivity(intent);
                }
            }
        }
    }
}
