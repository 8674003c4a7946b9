/*
 * Lists one user's fans or followed users, twenty per page, with follow toggles and a chat entry
 * on each row. onCreate reads the user id and list type from the intent. initView then wires the
 * pull-up list, and loadUserListData requests the first page. Each page arrives in the fun
 * callback, which appends it to the adapter and then either advances pageIndex or, after a short
 * page, disables loading. Row buttons call FollowService and flip the row's cached follow state
 * when it answers.
 */
package com.xs.portfolio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.UserDetails;
import com.xs.portfolio.initialize.LeanCloud;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.FollowService;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseActivity {

    //type表明该列表是粉丝列表还是关注列表
    public static final String TYPE_FOLLOWS = "follows";
    public static final String TYPE_FANS = "fans";

    /**
     * Intent extra keys the caller must supply; a missing or zero user id closes the activity.
     */
    public static final String KEY_USER_ID = "user_id";

    public static final String KEY_USER_TYPE = "user_type";

    public static final String KEY_USER_NAME = "user_name";

    private PullToRefreshListView userList;
    private String userType;
    private Long userId;
    private UserListAdapter dataAdapter;

    /**
     * 1-based page to request next; it advances only after a full page.
     */
    private int pageIndex = 1;

    Function<List<UserDetails>> fun = new Function<List<UserDetails>>() {
        @Override
        public void apply(List<UserDetails> users) {
            // Ends the pull indicator first, even when users is null, so the list does not stay in
            // its loading state.
            userList.onRefreshComplete();
            if (users != null) {
                dataAdapter.addAllData(users);
                // Fewer than 20 marks the last page: 7 results disables pulling, while exactly 20
                // moves pageIndex from 1 to 2 for the next pull.
                if(users.size()<20){
                    userList.setMode(PullToRefreshBase.Mode.DISABLED);
                }else {
                    pageIndex++;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0 is the default when the extra is absent, and it is treated as no user.
        userId = getIntent().getLongExtra(KEY_USER_ID, 0);
        userType = getIntent().getStringExtra(KEY_USER_TYPE);
        if (userId == 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_list);
        String userName = getIntent().getStringExtra(KEY_USER_NAME);
        // Any type other than fans, including null, is titled and loaded as the follows list.
        if (TYPE_FANS.equals(userType)) {
            setTitle(getString(R.string.title_activity_userlist_fans, userName));
        } else {
            setTitle(getString(R.string.title_activity_userlist_follower, userName));
        }
        initView();
        loadUserListData();
    }


    private void initView() {
        userList = (PullToRefreshListView) findViewById(R.id.user_list);
        // Only pulling from the end is enabled, so pull-down is a no-op and each pull-up fetches
        // the next page.
        userList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        userList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadUserListData();

            }
        });
        dataAdapter = new UserListAdapter(this);
        userList.setAdapter(dataAdapter);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one to turn the list view's position into an adapter index; the detail
                // screen gets the id under the "userId" key.
                UserDetails user = (UserDetails) dataAdapter.getItem(position-1);
                Intent intent = new Intent(UserListActivity.this, UserDetailsActivity.class);
                intent.putExtra("userId", user.getId());
                startActivity(intent);
            }
        };
        userList.setOnItemClickListener(listener);
    }

    private void loadUserListData() {
        if (TYPE_FANS.equals(userType)) {
            // Both calls pass the listed user, the signed-in user and the page number, and route
            // the results to fun.
            UserService.instance().getFans(this, userId, CommonUtils.getUserId(this), pageIndex, fun);
        } else {
            UserService.instance().getFollows(this, userId, CommonUtils.getUserId(this), pageIndex, fun);
        }
    }

    public class UserListAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * Accumulates every loaded page; addAllData appends while freshData replaces.
         */
        List<UserDetails> userList = new ArrayList<>();

        public UserListAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so lookups here go by position instead.
            return 0;
        }

        public void addAllData(List<UserDetails> list) {
            userList.addAll(list);
            notifyDataSetChanged();
        }

        public void freshData(List<UserDetails> list) {
            userList.clear();
            userList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHoder viewHoder;
            // A new row inflates its layout once and caches its child views in a holder stored as
            // the tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_user, parent,
                        false);
                viewHoder = new ViewHoder();
                viewHoder.add_follower_container = convertView.findViewById(R.id.add_follower_container);
                viewHoder.img_icon = (NetworkImageView) convertView
                        .findViewById(R.id.img_icon);
                viewHoder.txv_user_name = (TextView) convertView
                        .findViewById(R.id.txv_user_name);
                viewHoder.ivChatStatus = (ImageView) convertView.findViewById(R
                        .id.img_chat_status);
                viewHoder.follower_icon = (ImageView) convertView.findViewById(R.id.follower_icon);
                viewHoder.add_follower = (TextView) convertView.findViewById(R.id.add_follower);
                viewHoder.txv_intro = (TextView) convertView
                        .findViewById(R.id.txv_intro);
                viewHoder.cancel_follower = convertView.findViewById(R.id.cancel_follower);
                convertView.setTag(viewHoder);
            } else {
                viewHoder = (ViewHoder) convertView.getTag();
            }
            final UserDetails user = userList.get(position);
            viewHoder.img_icon.setDefaultImageResId(R.drawable.ico_user_avatar);
            viewHoder.img_icon.setImageUrl(user.getFace(), ImageLoaderUtil.getImageLoader());
            viewHoder.txv_user_name.setText(user.getUserName());
            // The follow state picks which control is shown: followed users get the cancel
            // control, others the add control.
            if (user.isBeFollower()) {
                viewHoder.cancel_follower.setVisibility(View.VISIBLE);
                viewHoder.add_follower_container.setVisibility(View.GONE);
            } else {
                viewHoder.cancel_follower.setVisibility(View.GONE);
                viewHoder.add_follower_container.setVisibility(View.VISIBLE);
            }
            viewHoder.txv_intro.setText(user.getIntro());

            final Function<Boolean> followerFun = new Function<Boolean>() {
                @Override
                public void apply(Boolean result) {
                    // Flips the row's cached follow flag and redraws, which swaps the visible
                    // control.
                    user.setBeFollower(!user.isBeFollower());
                    UserListAdapter.this.notifyDataSetChanged();
                }
            };
            // Listeners are rebuilt on each bind so a recycled row acts on the user it now shows
            // rather than the one it held before.
            View.OnClickListener followClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current flag decides the call: followed users are unfollowed and others
                    // followed, and both report back through followerFun.
                    if (user.isBeFollower()) {
                        FollowService.instance().cancelUser(UserListActivity.this, user.getId(), CommonUtils.getUserId(UserListActivity.this), followerFun);
                    } else {
                        FollowService.instance().user(UserListActivity.this, user.getId(), CommonUtils.getUserId(UserListActivity.this), followerFun);
                    }
                }
            };
            viewHoder.add_follower_container.setOnClickListener(followClickListener);
            viewHoder.cancel_follower.setOnClickListener(followClickListener);


            // The chat icon reflects online status, and tapping it opens a conversation with the
            // user's name, id and avatar.
            viewHoder.ivChatStatus.setImageResource(user.isOnline() ? R.drawable.img_chat_online
                    : R.drawable.img_chat_unline);
            viewHoder.ivChatStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LeanCloud.startConversation(mContext, user.getUserName(), user.getId(), user.getFace());
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the child views of one row, looked up once per inflated layout.
     */
    class ViewHoder {

        NetworkImageView img_icon;
        TextView txv_user_name;
        ImageView ivChatStatus;
        ImageView follower_icon;
        TextView add_follower;
        View add_follower_container;
        TextView txv_intro;
        View cancel_follower;

    }
}
