/*
 * Shows a ranking of portfolios by total or yearly return, chosen by the int extra under
 * KEY_RANK_TYPE, reusing the master list layout. As in the ranking screen, the activity and
 * adapter share lvMasterData, and onStart fetches through RankService only when that list is
 * empty. The callback replaces the shared list with the response rows. Rows convert the returned
 * value to a percentage and color it by sign. Tapping the owner opens UserDetailsActivity, while
 * the name, picture or detail button open PortFolioDetailsActivity for the portfolio id.
 */
package com.xs.portfolio.fragment.master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.RankData;
import com.xs.portfolio.bean.RankResData;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.RankService;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.UserDetailsActivity;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.web.Function;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RevenueActivity extends BaseActivity {
    public static final String KEY_RANK_TYPE = "rank_type";

    public static final int TYPE_VALUE_TOTAL_REVENUE = 3;
    public static final int TYPE_VALUE_YEAR_REVENUE = 2;

    private TotalRevenuListAdapter lvMasterAapter;
    private PullToRefreshListView lvMaster;
    private List<RankData> lvMasterData = new ArrayList<RankData>();

    /**
     * Fallback pictures cycled by row position; e.g. position 10 uses index 10 % 8 = 2, the third
     * drawable.
     */
    private static final int[] DEFAULT_PORTFOLIO_DRAWABLES = {
            R.drawable.default_portfolio_head_1,
            R.drawable.default_portfolio_head_2,
            R.drawable.default_portfolio_head_3,
            R.drawable.default_portfolio_head_4,
            R.drawable.default_portfolio_head_5,
            R.drawable.default_portfolio_head_6,
            R.drawable.default_portfolio_head_7,
            R.drawable.default_portfolio_head_8
    };

    private int type = TYPE_VALUE_TOTAL_REVENUE;

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_master_list);

        TextView title = (TextView) findViewById(R.id.master_list_title);
        // Set before the type is known and then overwritten just below once the extra has been
        // read.
        title.setText(R.string.activity_title_totalrevenue);

        type = getIntent().getIntExtra(KEY_RANK_TYPE, TYPE_VALUE_TOTAL_REVENUE);
        title.setText((type == TYPE_VALUE_TOTAL_REVENUE) ? R.string.activity_title_totalrevenue : R.string.activity_title_yearrevenue);

        initMasterList();
    }

    private void initMasterList() {
        lvMaster = (PullToRefreshListView) findViewById(R.id.listview_master);
        TextView emptyView = (TextView) findViewById(R.id.master_empty);
        lvMasterAapter = new TotalRevenuListAdapter(this, lvMasterData);
        lvMaster.setAdapter(lvMasterAapter);
        lvMaster.setEmptyView(emptyView);
    }

    public void onSearchMaster(View view) {
    }

    public void onGoDetails(View view) {
        // Expects the clicked view's tag to be the Integer row position, as getView puts it on the
        // goDetails button; another view without that tag would fail the cast.
        int postion = (Integer) view.getTag();
        RankData d = lvMasterData.get(postion);
        Intent intent = new Intent(this, PortFolioDetailsActivity.class);
        intent.putExtra("portfolio_id", d.getId());
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches only when the shared list is empty, so returning from a details screen keeps
        // the rows already shown.
        if (lvMasterData.size() == 0) {
            refresh();
        }
    }

    /**
     * Clears first so the old rows are not shown while the request runs.
     */
    public void refresh() {
        lvMasterData.clear();
        setMasterData();
    }

    void setMasterData() {
        RankService.instance().getRankByType(this, type, CommonUtils.getUserId(this), new Function<RankResData>() {
            @Override
            public void apply(RankResData data) {
                // A null response leaves the list as it is; otherwise the rows are replaced, not
                // appended.
                if (data != null)
                    lvMasterAapter.refresh(data.getList());
            }
        });
    }

    /**
     * Adapter over the shared rank list; it reads the activity's type to pick the return label and
     * formula for each row.
     */
    public class TotalRevenuListAdapter extends BaseAdapter {

        Context context;
        List<RankData> list;
        LayoutInflater inflater;

        public TotalRevenuListAdapter(Context context, List<RankData> list) {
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
                // Inflated without a parent, so the root's layout params from the XML are not
                // applied.
                convertView = inflater.inflate(R.layout.master_sum_profit_listitem, null);
                holder = new ViewHolder();

                holder.rank = (TextView) convertView.findViewById(R.id.ml_rank);

                holder.name = (TextView) convertView.findViewById(R.id.ml_details_name);
                // Listeners are attached only when the view is inflated; recycled rows keep them
                // and just receive fresh ids on the holder below.
                holder.name.setOnClickListener(holder);

                holder.owner = convertView.findViewById(R.id.ml_owner);
                holder.owner.setOnClickListener(holder);

                holder.firstRow = (TextView) convertView.findViewById(R.id.ml_owner_name);
                holder.secRow = (TextView) convertView.findViewById(R.id.ml_create_time);
                holder.thirdRow = (TextView) convertView.findViewById(R.id.ml_profit_value);

                holder.badge = (ImageView) convertView.findViewById(R.id.ml_portfolio_badge);
                holder.mlProfitTxt = (TextView) convertView.findViewById(R.id.ml_profit_txt);
                holder.goDetails = (ImageButton) convertView.findViewById(R.id.ml_portfolio_go_detalis);
                holder.userFace = (NetworkImageView) convertView.findViewById(R.id.ml_portfolio_pic);
                // This picture is picked by the position at inflation time only; the per-bind
                // default set further down is what follows the row after recycling.
                holder.userFace.setImageResource(DEFAULT_PORTFOLIO_DRAWABLES[position % DEFAULT_PORTFOLIO_DRAWABLES.length]);
                holder.userFace.setOnClickListener(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.postion = position;
            RankData data = (RankData) getItem(position);
            holder.rank.setText(Integer.toString(data.getRank()));
            holder.name.setText(data.getName());
            holder.firstRow.setText(data.getUserName());
            holder.secRow.setText(data.getCreateDate());

            if (TYPE_VALUE_TOTAL_REVENUE == type) {
                holder.mlProfitTxt.setText(R.string.master_list_portfolio_profit);
            } else {
                holder.mlProfitTxt.setText(R.string.master_list_year_revenue);
            }

            // For total return the value is a ratio to the start, so 1.25 gives 25% and 0.9 gives
            // -10%. For yearly return it is a fraction, so 0.153 gives 15.3%.
            Double revenu = 0.0;
            if (data.getValue() != 0.0) {
                if (TYPE_VALUE_TOTAL_REVENUE == type) {
                    revenu = data.getValue() * 100 - 100;
                } else
                    revenu = data.getValue() * 100;

                // Shows at most three decimals and drops trailing zeros, e.g. 12.34567 becomes
                // "12.346" and 25.0 becomes "25".
                DecimalFormat df = new DecimalFormat("0.###");
                holder.thirdRow.setText(df.format(revenu) + "%");
            } else {
                // A value of exactly 0.0 is shown as "0%" and leaves revenu at 0, which then takes
                // the green color.
                holder.thirdRow.setText("0%");
            }

            // Red for any positive return, green for zero or negative.
            holder.thirdRow.setTextColor(context.getResources().getColor((revenu > 0) ? R.color.red : R.color.green));

            // Lets onGoDetails find the row in lvMasterData when the button is tapped.
            holder.goDetails.setTag(position);
            holder.userId = data.getUserId();
            holder.profileId = data.getId();
            holder.userFace.setDefaultImageResId(DEFAULT_PORTFOLIO_DRAWABLES[position % DEFAULT_PORTFOLIO_DRAWABLES.length]);
            holder.userFace.setImageUrl(data.getImageUrl(), ImageLoaderUtil.getImageLoader());

            // Ranks 1 to 3 get the colored badge and all others the gray one; both branches set an
            // image so recycled rows never keep a stale badge.
            if (data.getRank() < 4) {
                holder.badge.setImageResource(R.drawable.master_list_badge);
            } else
                holder.badge.setImageResource(R.drawable.master_list_badge_gray);

            return convertView;
        }

        /**
         * Copies into the shared list and notifies the view, so lvMasterData holds the same rows
         * afterward.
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
            ImageView badge;
            TextView firstRow, secRow, thirdRow;

            TextView mlProfitTxt;
            ImageButton goDetails;

            int postion;

            long userId;
            long profileId;
            View owner;

            @Override
            public void onClick(View v) {
                // The owner area opens the portfolio owner's profile; the name and picture open
                // the portfolio itself, using ids rebound on every getView.
                if (v == owner) {
                    Intent intent = new Intent(context, UserDetailsActivity.class);
                    intent.putExtra("userId", userId);
                    context.startActivity(intent);
                } else if (v == this.userFace || v == this.name) {
                    Intent intent = new Intent(context, PortFolioDetailsActivity.class);
                    intent.putExtra("portfolio_id", profileId);
                    context.startActivity(intent);
                }
            }
        }
    }
}
