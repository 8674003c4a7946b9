/*
 * Robolectric tests that drive the app's social screens against the server returned by
 * AppRunner.server(). Each test creates its own members through Session and seeds data by posting
 * forms as those members. It then opens screens with Robolectric or the Screens helpers and checks
 * rows, started intents, toasts and notifications against what the server's store holds. Server
 * answers arrive asynchronously, so most checks poll with Screens.waitFor, and a few tests hold
 * the store's monitor so that answers land only after a UI step is done. The server store and app
 * singletons outlive each test, so every test registers members under fresh phone numbers, and the
 * chat tests reset the IM statics first.
 */
package com.xs.portfolio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.bean.HomeFeed;
import com.xs.portfolio.bean.WareHouse;
import com.xs.portfolio.fragment.HomeFragment;
import com.xs.portfolio.fragment.master.RevenueActivity;
import com.xs.portfolio.im.CustomMessageHandler;
import com.xs.portfolio.im.DirectChatActivity;
import com.xs.portfolio.initialize.LeanCloud;
import com.xs.portfolio.model.AnonymousUserDTO;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.ui.HomeActivity;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.NewsDetailsActivity;
import com.xs.portfolio.ui.NoticeCenterActivity;
import com.xs.portfolio.ui.StockDetailActivity2;
import com.xs.portfolio.ui.UserDetailsActivity;
import com.xs.portfolio.ui.wanted.WantedDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home feed, a user's page, stock detail, news detail, leaderboards, chat. */
@RunWith(AppRunner.class)
public class SocialJobsTest {

    /**
     * Builds an insertion-ordered map from alternating keys and values, so p("a", "1", "b", "2")
     * gives {a=1, b=2} and Session.post sends them in that order. A repeated key keeps its last
     * value. An odd argument count fails at kv[i + 1] with ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> p(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Row views of the list's adapter, as the list draws them. */
    private static View row(ListView list, int position) {
        // Adding the header count makes position 0 the first data row rather than the
        // pull-to-refresh header. A null convertView makes the adapter build a fresh view from its
        // current data on every call, so tests call row again after data changes instead of
        // keeping an old view.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /**
     * A header-wrapping adapter counts header and footer views too. For example, 11 adapter items
     * with one header and no footer give 10 data rows, which is the number the tests compare
     * against page sizes.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Reads a TextView's current text. An id that is missing from v gives a NullPointerException,
     * and an id on a view that is not a TextView gives a ClassCastException.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * setup takes MainActivity through create, start and resume. Screens.settle runs before
     * returning so that the caller's first menu click sees a settled screen.
     */
    private static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        return main;
    }

    /**
     * The IM side as a fresh process has it (app statics outlive a test here): no screen handlers or
     * conversations yet, and LeanCloud.init registering the app's message handler for this application.
     */
    @SuppressWarnings("unchecked")
    private static void imAsInAFreshProcess() throws Exception {
        // The IM library keeps its registered message handlers in a private static map. Clearing
        // it stops handlers registered in an earlier test from also receiving this test's
        // messages.
        Field handlers = AVIMMessageManager.class.getDeclaredField("HANDLERS");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(null)).clear();
        // The app's list of per-screen handlers is cleared as well, so chat screens from earlier
        // tests are not handed new messages.
        Field screens = CustomMessageHandler.class.getDeclaredField("activityMessageHandlerList");
        screens.setAccessible(true);
        ((List<?>) screens.get(null)).clear();
        // Both conversation caches are emptied, so the conversation list starts with only what
        // this test creates.
        CustomMessageHandler.conversationList.clear();
        CustomMessageHandler.conversationMap.clear();
        // LeanCloud keeps a private static init flag. It is set back to false so that the
        // following init call registers the app's message handler again, as the method comment
        // describes.
        Field init = LeanCloud.class.getDeclaredField("init");
        init.setAccessible(true);
        init.set(null, false);
        LeanCloud.init(RuntimeEnvironment.getApplication());
    }

    /** The user scrolls the list to its first row and lets go. */
    private static void scrolledToTop(ListView list, AbsListView.OnScrollListener listener) {
        // The list is moved to its first row, and a 100 ms idle gives it a frame to lay out. The
        // idle state is delivered only after that, so the listener sees the list already at the
        // top, as when a finger lifts there.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the list out
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Sends a text message on the given conversation. The callback ignores any error, so callers
     * wait on the screen or the store for the message's effect rather than on this call.
     */
    private static void say(AVIMConversation conversation, String text) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVException e) {
            }
        });
    }

    @Test
    public void homeFeedLoadsPagesFiltersVotesForwardsAndOpensTargets() throws Exception {
        // The poster is only registered, while the reader is signed in as the app's session. The
        // screens therefore show the feed as the reader sees it.
        UserDTO poster = Session.register("feedPoster");
        UserDTO me = Session.signIn("feedReader");
        // Twelve posts are made so that they span more than the first page: the feed first shows
        // 10 rows and then 12 after the pull below.
        for (int i = 1; i <= 12; i++) Session.post("data/twitter/publish", p("content", "post " + i), poster);
        // The reader follows the poster, which is what brings the poster's posts into the reader's
        // home feed.
        Session.post("data/follow/user", p("userId", String.valueOf(poster.getUserID())), me);

        MainActivity main = openMain();
        ListView menu = (ListView) main.findViewById(R.id.list_menu);
        // Menu item 0 places HomeFragment into frag_content. The fragment is looked up there after
        // the screen settles.
        shadowOf(menu).performItemClick(0);
        Screens.settle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frag_content);
        PullToRefreshListView lv = (PullToRefreshListView) home.getView().findViewById(R.id.listview_info);
        ListView list = lv.getRefreshableView();
        Screens.waitFor(() -> rows(list) == 10);
        // The newest post comes first, so row 0 is "post 12" and carries the poster's nick name.
        assertEquals("post 12", text(row(list, 0), R.id.home_content_text));
        assertEquals("feedPoster", text(row(list, 0), R.id.home_user_name));
        // Pulling with true takes the list from 10 to 12 rows, with "post 1" last. Pulling with
        // false then takes it back to 10, so later row indexes refer to a one-page list.
        Screens.pull(lv, true);
        Screens.waitFor(() -> rows(list) == 12);
        assertEquals("post 1", text(row(list, 11), R.id.home_content_text));
        Screens.pull(lv, false);
        Screens.waitFor(() -> rows(list) == 10);

        // like row 0, dislike row 1: each count goes up on its own row and the server keeps the vote
        row(list, 0).findViewById(R.id.home_like).performClick();
        // Each vote is checked on its own row: the like raises row 0's count to "1", and the
        // dislike raises row 1's dislike count while its like count stays "0".
        Screens.waitFor(() -> "1".equals(text(row(list, 0), R.id.like_txt)));
        row(list, 1).findViewById(R.id.home_dislike).performClick();
        Screens.waitFor(() -> "1".equals(text(row(list, 1), R.id.dislike_txt)));
        assertEquals("0", text(row(list, 1), R.id.like_txt));
        // getItem on the wrapping adapter also counts headers, so the header count is added to
        // reach the second data row.
        HomeFeed second = (HomeFeed) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
        // The server keys a vote as "twitter:<content id>:<voter id>" and stores -1 for a dislike.
        assertEquals(Integer.valueOf(-1), AppRunner.server().store().votes().get("twitter:" + second.getcId() + ":" + me.getUserID()));
        row(list, 1).findViewById(R.id.home_like).performClick();
        // A second vote on a row that already has one is refused on the client, and the toast text
        // is the only sign of it.
        Screens.waitFor(() -> "已经点赞或者吐槽，无需再点".equals(ShadowToast.getTextOfLatestToast()));

        row(list, 0).findViewById(R.id.home_forward).performClick();
        // The forward button starts a compose screen, which Screens.follow opens. Sending from it
        // publishes a post under the reader's id.
        Activity forward = Screens.follow(main);
        forward.findViewById(R.id.btn_send).performClick();
        Screens.waitFor(() -> {
            synchronized (AppRunner.server().store()) { // the server writes under this lock
                // The forwarded copy is matched by the reader's userId and by content equal to
                // "post 12" after trim. The test does not assume the forward adds no whitespace
                // around the text.
                return AppRunner.server().store().posts().values().stream()
                        .anyMatch(x -> x.getLongValue("userId") == me.getUserID() && "post 12".equals(x.getString("content").trim()));
            }
        });
        // The avatar opens the poster's page, and the started intent carries the poster's userId.
        row(list, 0).findViewById(R.id.home_user_face).performClick();
        Intent user = Screens.nextStarted(main);
        assertEquals(UserDetailsActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(poster.getUserID(), user.getLongExtra("userId", 0));
    }

    @Test
    public void homeFeedFilterShowsOneKindAndRowsOpenTheirTargets() throws Exception {
        UserDTO poster = Session.register("targetPoster");
        UserDTO me = Session.signIn("targetReader");
        Session.post("data/follow/user", p("userId", String.valueOf(poster.getUserID())), me);
        // The reader follows stock 1. The news filter later shows news about this stock and opens
        // stock code 600519 from it.
        Session.post("data/follow/stock", p("stockId", "1"), me);
        // The poster creates a portfolio, which gives the portfolio filter a row. The returned id
        // is what the portfolio picture must open.
        JSONObject made = JSONObject.parseObject(Session.post("data/portfolio/create",
                p("name", "feed pf", "stocks[0].stockId", "2", "stocks[0].percent", "50"), poster));
        // The poster asks a stock question. The response data is that question's id, which the
        // question row must open as rstockId.
        String rstock = Session.post("data/requried/stock/question", p("content", "[{\"hangye\":\"白酒\",\"number\":2}]"), poster);

        MainActivity main = openMain();
        shadowOf((ListView) main.findViewById(R.id.list_menu)).performItemClick(0);
        Screens.settle();
        View home = main.getSupportFragmentManager().findFragmentById(R.id.frag_content).getView();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview_info)).getRefreshableView();
        Spinner filter = (Spinner) home.findViewById(R.id.head_title_spinner);

        // Spinner position 3 must list only feedType 2 items. The loop checks every loaded row,
        // not just the first.
        filter.setSelection(3);
        Screens.waitFor(() -> rows(list) > 0);
        for (int i = 0; i < rows(list); i++) assertEquals(2, ((HomeFeed) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getFeedType());
        assertEquals("茅台发布季度经营数据", text(row(list, 0), R.id.home_content_title));
        assertEquals("公司季度营业收入同比增长，直销渠道占比继续提升。", text(row(list, 0), R.id.home_content_text));
        // On a news row the avatar opens the stock by code, and the body text opens the news item
        // with id 1.
        row(list, 0).findViewById(R.id.home_user_face).performClick();
        assertEquals("600519", Screens.nextStarted(main).getStringExtra("stockCode"));
        row(list, 0).findViewById(R.id.home_content_text).performClick();
        assertEquals(1L, Screens.nextStarted(main).getLongExtra("news_id", 0));

        filter.setSelection(2);
        Screens.waitFor(() -> rows(list) > 0);
        // Spinner position 2 lists portfolios, and clicking the picture must pass the created
        // portfolio's id.
        row(list, 0).findViewById(R.id.home_portfolio_pic).performClick();
        assertEquals(made.getLongValue("id"), Screens.nextStarted(main).getLongExtra("portfolio_id", 0));

        filter.setSelection(1);
        Screens.waitFor(() -> rows(list) > 0);
        android.view.ViewGroup wrap = (android.view.ViewGroup) row(list, 0).findViewById(R.id.home_content_wrapview);
        // The last child of the content wrapper is the view that opens the question detail. Its
        // extra must equal the id returned by the question post.
        wrap.getChildAt(wrap.getChildCount() - 1).performClick();
        Intent wanted = Screens.nextStarted(main);
        assertEquals(WantedDetailActivity.class.getName(), wanted.getComponent().getClassName());
        assertEquals(Long.parseLong(rstock), wanted.getLongExtra("rstockId", 0));
        // The last filter chosen, 1, is saved under homePageFilter.
        assertEquals(1, AppConfig.getSharedPreferences(main).getInt("homePageFilter", 0));
    }

    @Test
    public void drawerHomeShowsEachFeedItemOnce() {
        UserDTO me = Session.signIn("drawerReader");
        for (int i = 1; i <= 3; i++) Session.post("data/twitter/publish", p("content", "drawer post " + i), me);
        // Asks the server directly for a page of size 5 and counts its items. This count is the
        // number of rows the drawer home screen must show, no more.
        int page = JSONObject.parseObject(Session.post("data/home/feed", p("userId", String.valueOf(me.getUserID()), "size", "5"), me))
                .getJSONArray("homeFeedList").size();

        final ListView list;
        // While the test holds the store's monitor, HomeActivity is created and given a 100 ms
        // frame, so every load it starts in that time is queued behind the lock. If two of those
        // loads both appended their results, the row count after release would exceed one page.
        synchronized (AppRunner.server().store()) { // the server answers only after the first frame
            Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = ((PullToRefreshListView) home.findViewById(R.id.listview_info)).getRefreshableView();
        }
        Screens.waitFor(() -> rows(list) > 0);
        Screens.settle();
        // After the list first fills, settle lets any further answers land. The count is compared
        // only then, so a late duplicate page would still be caught.
        assertEquals(page, rows(list));
        assertEquals("drawer post 3", text(row(list, 0), R.id.home_content_text));
    }

    @Test
    public void userPageShowsStatsHistoryPortfoliosFeedFollowsAndLists() throws Exception {
        UserDTO owner = Session.register("pageOwner");
        UserDTO friend = Session.register("pageFriend");
        UserDTO me = Session.signIn("pageViewer");
        // The owner creates one portfolio holding stock 3 at 40%. That makes the created count "1"
        // and gives the history and portfolio tabs their data.
        String pf = JSONObject.parseObject(Session.post("data/portfolio/create", p("name", "owner pf", "stocks[0].stockId", "3", "stocks[0].percent", "40"), owner)).getString("id");
        Session.post("data/twitter/publish", p("content", "owner says hi"), owner);
        // Six adjustments to 41% through 46% give the history more entries than one page holds.
        // The first page shows 5 groups, and loading more brings the total to 7.
        for (int i = 1; i <= 6; i++) {
            Session.post("data/protofilio/adjust", p("protofilioID", pf, "stocks[0].stockId", "3", "stocks[0].percent", String.valueOf(40 + i)), owner);
        }
        // The owner follows one member. That gives the owner's follow list exactly one row, which
        // the test uses further down.
        Session.post("data/follow/user", p("userId", String.valueOf(friend.getUserID())), owner);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("userId", owner.getUserID());
        Activity page = Screens.open(open);
        Screens.waitFor(() -> "pageOwner".equals(((TextView) page.findViewById(R.id.user_name)).getText().toString()));
        assertEquals("0", text(page.getWindow().getDecorView(), R.id.fans_number));
        assertEquals("1", text(page.getWindow().getDecorView(), R.id.portfolio_created));
        assertEquals("低", text(page.getWindow().getDecorView(), R.id.portfolio_risk));
        // The chart must have one x value per entry of the server's userEarnRatioList and two data
        // sets.
        JSONObject stats = JSONObject.parseObject(Session.post("user/statistics", p("userId", String.valueOf(owner.getUserID())), me));
        LineData chart = ((LineChart) page.findViewById(R.id.chart1)).getData();
        assertEquals(stats.getJSONArray("userEarnRatioList").size(), chart.getXVals().size());
        assertEquals(2, chart.getDataSets().size());

        page.findViewById(R.id.tune_warehouse_btn).performClick();
        PullToRefreshExpandableListView tune = page.findViewById(R.id.listview_tune_warehouse);
        ExpandableListView history = tune.getRefreshableView();
        Screens.waitFor(() -> history.getExpandableListAdapter().getGroupCount() == 5);
        Screens.pull(tune, false);
        // Besides waiting for 7 groups, the test waits for the refresh indicator to stop, so the
        // pull must end its refresh once the extra page arrives.
        Screens.waitFor(() -> history.getExpandableListAdapter().getGroupCount() == 7 && !tune.isRefreshing());
        assertEquals("owner pf", ((WareHouse) history.getExpandableListAdapter().getGroup(6)).getWareHouseName());
        page.findViewById(R.id.protfolio_btn).performClick();
        ListView pfs = ((PullToRefreshListView) page.findViewById(R.id.listview_current_portfolio)).getRefreshableView();
        Screens.waitFor(() -> rows(pfs) == 1);
        assertEquals("owner pf", text(row(pfs, 0), R.id.port_name));
        page.findViewById(R.id.theme_btn).performClick();
        ListView feed = ((PullToRefreshListView) page.findViewById(R.id.listview_theme_info)).getRefreshableView();
        // The owner's post must be among the eight rows shown, in any position, which is why all
        // eight are searched.
        Screens.waitFor(() -> rows(feed) == 8);
        boolean said = false;
        for (int i = 0; i < 8; i++) said |= "owner says hi".equals(text(row(feed, i), R.id.home_content_text));
        assertTrue(said);

        // A member follow is stored as "user:<follower id>:<followed id>". The like button toggles
        // it, and the shown fan count follows the toggle from 0 to 1 and back to 0.
        String edge = "user:" + me.getUserID() + ":" + owner.getUserID();
        page.findViewById(R.id.like).performClick();
        Screens.waitFor(() -> AppRunner.server().store().follows().contains(edge));
        Screens.waitFor(() -> "1".equals(text(page.getWindow().getDecorView(), R.id.fans_number)));
        page.findViewById(R.id.like).performClick();
        Screens.waitFor(() -> !AppRunner.server().store().follows().contains(edge));
        Screens.waitFor(() -> "0".equals(text(page.getWindow().getDecorView(), R.id.fans_number)));

        page.findViewById(R.id.followers_number).performClick();
        // followers_number opens the list of members the owner follows, so its single row is the
        // friend.
        Activity follows = Screens.follow(page);
        ListView people = ((PullToRefreshListView) follows.findViewById(R.id.user_list)).getRefreshableView();
        Screens.waitFor(() -> rows(people) == 1);
        View friendRow = row(people, 0);
        assertEquals("pageFriend", text(friendRow, R.id.txv_user_name));
        // Following from the row writes the viewer's own edge to the friend. The row then switches
        // to show cancel_follower, which is re-read through row because the old view is not
        // updated.
        friendRow.findViewById(R.id.add_follower_container).performClick();
        Screens.waitFor(() -> AppRunner.server().store().follows().contains("user:" + me.getUserID() + ":" + friend.getUserID()));
        Screens.waitFor(() -> row(people, 0).findViewById(R.id.cancel_follower).getVisibility() == View.VISIBLE);
        // The click position counts the list's header view, so position 1 is the friend's row, and
        // it opens the friend's page.
        people.performItemClick(null, 1, 0);
        assertEquals(friend.getUserID(), Screens.nextStarted(follows).getLongExtra("userId", 0));

        page.findViewById(R.id.fans_number).performClick();
        Intent fans = Screens.nextStarted(page);
        assertEquals("fans", fans.getStringExtra("user_type"));
        assertEquals(owner.getUserID(), fans.getLongExtra("user_id", 0));

        // 最大回撤 of a seed member: the largest fall from a peak of their portfolios' networth series
        double fall = 0;
        // Computes the largest drawdown over seed member 1's portfolios. Each day's net worth is 1
        // + earnRatio, and the peak restarts for each portfolio. For example, ratios 0.10 then
        // -0.01 give 1.10 then 0.99, so fall = 1 - 0.99 / 1.10 = 0.1. The result is the largest
        // such fall across all of the portfolios.
        for (Object made : JSONObject.parseObject(Session.post("data/portfolio/search", p("createUserId", "1"), me)).getJSONArray("records")) {
            double peak = 0;
            for (Object day : JSONObject.parseObject(Session.post("data/protofilio/earnratio",
                    p("protofilioId", ((JSONObject) made).getString("id")), me)).getJSONArray("protofilioEarnRatioList")) {
                double nw = 1 + ((JSONObject) day).getDoubleValue("earnRatio");
                peak = Math.max(peak, nw);
                fall = Math.max(fall, 1 - nw / peak);
            }
        }
        assertTrue(fall > 0);
        // The field shows "--" until the data arrives and then a negative percentage. For fall 0.1
        // it shows about -10 once "%" is stripped, and the 0.02 tolerance covers the displayed
        // rounding.
        Activity seeded = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("userId", 1L));
        Screens.waitFor(() -> !"--".equals(text(seeded.getWindow().getDecorView(), R.id.deficit_max)));
        assertEquals(-fall * 100, Double.parseDouble(text(seeded.getWindow().getDecorView(), R.id.deficit_max).replace("%", "")), 0.02);
    }

    /** The screen asked for this orientation; the device turns, and the same screen handles the change. */
    private static void rotate(ActivityController<? extends Activity> screen, int requested, int orientation) {
        // First checks that the screen itself requested this orientation. It then feeds a copy of
        // the current configuration with the new orientation, and assertSame requires that the
        // activity handles the change itself rather than being recreated.
        Activity before = screen.get();
        assertEquals(requested, before.getRequestedOrientation());
        Configuration turned = new Configuration(before.getResources().getConfiguration());
        turned.orientation = orientation;
        screen.configurationChange(turned);
        assertSame(before, screen.get());
    }

    @Test
    public void userFeedPulledWhenNoOneHasPostedAnythingStopsRefreshing() throws Exception {
        UserDTO owner = Session.register("无动态");
        Session.signIn("看无动态");
        List<JSONObject> events = AppRunner.server().store().events(), saved;
        synchronized (AppRunner.server().store()) {
            saved = new ArrayList<JSONObject>(events);
            events.clear();
        }
        try {
            Activity page = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("userId", owner.getUserID()));
            page.findViewById(R.id.theme_btn).performClick();
            PullToRefreshListView feed = page.findViewById(R.id.listview_theme_info);
            Screens.quiesce();
            Screens.pull(feed, false);
            Screens.quiesce();
            assertFalse(feed.isRefreshing());
        } finally {
            synchronized (AppRunner.server().store()) {
                events.addAll(0, saved);
            }
        }
    }

    @Test
    public void stockDetailShowsQuoteHoldersNewsAnnouncementsFollowsAndShares() throws Exception {
        UserDTO holder = Session.register("stockHolder");
        UserDTO me = Session.signIn("stockViewer");
        // The holder's portfolio holds stock 1, which is 600519. It must then show up among the
        // stock's holders with the server's yearly ratio.
        Session.post("data/portfolio/create", p("name", "holds moutai", "stocks[0].stockId", "1", "stocks[0].percent", "30"), holder);
        // The first quote from headinfo is the reference for the price fields and the share text
        // checked below.
        JSONObject quote = JSONObject.parseObject(Session.post("stock/headinfo.json", p("code", "600519"), me)).getJSONArray("quotes").getJSONObject(0);

        // The extra carries an exchange prefix, "sh600519", while the chart call and the holder
        // lookups use the bare code 600519.
        ActivityController<StockDetailActivity2> screen = Robolectric.buildActivity(StockDetailActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity2.class).putExtra("stockCode", "sh600519")).setup();
        Activity stock = screen.get();
        Screens.waitFor(() -> "贵州茅台".equals(((TextView) stock.findViewById(R.id.stock_name)).getText().toString()));
        ListView list = ((PullToRefreshListView) stock.findViewById(R.id.listview_current_portfolio)).getRefreshableView();

        // the chart page ships with the app, is drawn for this stock, and goes full screen on rotation
        WebView small = (WebView) list.findViewById(R.id.web_small), large = (WebView) stock.findViewById(R.id.web_large);
        String page = "file:///android_asset/klinehtmls/mobile-chart.html";
        assertEquals(page, shadowOf(small).getLastLoadedUrl());
        try (InputStream in = stock.getAssets().open("klinehtmls/mobile-chart.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("window.drawChart = function"));
        }
        // The chart page loads first, and the drawChart call goes in only once onPageFinished
        // fires. Without that call, the last URL would still be the asset page.
        shadowOf(small).getWebViewClient().onPageFinished(small, page);
        assertTrue(shadowOf(small).getLastLoadedUrl().matches("javascript:window\\.drawChart\\(.*symbol: \"600519\", type: \"small\".*"));
        // The buttons and periods arrays are matched by index: each button must send changePeriod
        // with the period at the same position.
        int[] buttons = {R.id.btn_dayKline, R.id.btn_weekKline, R.id.btn_monthKline, R.id.btn_hourKline};
        String[] periods = {"1day", "1week", "1month", "1d"};
        for (int i = 0; i < buttons.length; i++) {
            list.findViewById(buttons[i]).performClick();
            assertEquals("javascript:window.changePeriod(\"" + periods[i] + "\");", shadowOf(small).getLastLoadedUrl());
        }
        // Returning true means the screen consumes the page's "big" request. It then asks for
        // landscape, which rotate checks before turning the device, and after that the large chart
        // is visible and the small one hidden. The "close" request reverses this.
        assertTrue(shadowOf(small).getWebViewClient().shouldOverrideUrlLoading(small, "js:%22big%22"));
        rotate(screen, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.VISIBLE, large.getVisibility());
        assertEquals(View.INVISIBLE, small.getVisibility());
        assertTrue(shadowOf(large).getWebViewClient().shouldOverrideUrlLoading(large, "js:%22close%22"));
        rotate(screen, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(View.GONE, large.getVisibility());
        // String.format here uses the default locale, the same as the screen's expected "%.2f"
        // text.
        assertEquals(String.format("%.2f", quote.getDouble("current")), text(list, R.id.txv_current_price));
        assertEquals(String.format("%.2f", quote.getDouble("openPrice")), text(list, R.id.txv_open_price));
        Screens.waitFor(() -> rows(list) > 0);
        // The screen must show yearRatio times 100 with two decimals and a percent sign. For
        // example, 0.1234 is shown as "12.34%".
        float year = JSON.parseArray(Session.post("data/stock/portfolios", p("code", "600519"), me)).stream().map(JSONObject.class::cast)
                .filter(o -> "holds moutai".equals(o.getString("name"))).findFirst().get().getFloatValue("yearRatio");
        boolean held = false;
        for (int i = 0; i < rows(list); i++) held |= "holds moutai".equals(text(row(list, i), R.id.port_name))
                && String.format("%.2f%%", year * 100).equals(text(row(list, i), R.id.profit_of_year_value));
        assertTrue(held);

        list.findViewById(R.id.news_btn).performClick();
        Screens.waitFor(() -> rows(list) > 0 && "茅台发布季度经营数据".equals(text(row(list, 0), R.id.home_content_title)));
        assertEquals("公司季度营业收入同比增长，直销渠道占比继续提升。", text(row(list, 0), R.id.home_content_text));
        row(list, 0).findViewById(R.id.home_content_text).performClick();
        Intent news = Screens.nextStarted(stock);
        assertEquals(1L, news.getLongExtra("news_id", 0));
        assertEquals("news", news.getStringExtra("news_type"));
        list.findViewById(R.id.announce_btn).performClick();
        Screens.waitFor(() -> rows(list) > 0 && "贵州茅台关于分红派息的公告".equals(text(row(list, 0), R.id.home_content_title)));
        assertEquals("每股派发现金红利，股权登记日另行公告。", text(row(list, 0), R.id.home_content_text));
        // Disliking an announcement is stored as "announce:2:<voter id>" with -1, the same key
        // format the feed uses for posts.
        row(list, 0).findViewById(R.id.home_dislike).performClick();
        Screens.waitFor(() -> "1".equals(text(row(list, 0), R.id.dislike_txt)));
        assertEquals("0", text(row(list, 0), R.id.like_txt));
        assertEquals(Integer.valueOf(-1), AppRunner.server().store().votes().get("announce:2:" + me.getUserID()));

        // A stock follow is stored as "stock:<follower id>:<stock id>". The wait requires both the
        // server edge and the followed icon before the second click unfollows.
        String edge = "stock:" + me.getUserID() + ":1";
        stock.findViewById(R.id.like).performClick();
        Screens.waitFor(() -> AppRunner.server().store().follows().contains(edge)
                && Screens.showsIcon(stock, R.id.like, R.drawable.followed_button));
        stock.findViewById(R.id.like).performClick();
        Screens.waitFor(() -> !AppRunner.server().store().follows().contains(edge));

        // OnekeyShare.SHARED records each share made, so the entry at the old size is the one this
        // click adds. The share button is the second child of the like button's parent.
        int shares = OnekeyShare.SHARED.size();
        ((android.view.ViewGroup) stock.findViewById(R.id.like).getParent()).getChildAt(1).performClick();
        Screens.waitFor(() -> OnekeyShare.SHARED.size() == shares + 1);
        assertEquals("贵州茅台", OnekeyShare.SHARED.get(shares).get("title"));
        // The share text appends the raw double with no formatting, unlike the price fields.
        assertEquals("当前价格:" + quote.getDouble("current"), OnekeyShare.SHARED.get(shares).get("text"));
    }

    @Test
    public void stockDetailNewsTabOpenedBeforeTheHoldersArriveShowsOnlyNews() {
        Session.signIn("newsFirstViewer");
        final ListView list;
        // Holding the store's monitor keeps the holders answer from landing before the news tab is
        // chosen. The list must then show exactly the one news title and no holder rows.
        synchronized (AppRunner.server().store()) { // the server answers only after the tab is switched
            Activity stock = Robolectric.buildActivity(StockDetailActivity2.class,
                    new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity2.class).putExtra("stockCode", "600036")).setup().get();
            list = ((PullToRefreshListView) stock.findViewById(R.id.listview_current_portfolio)).getRefreshableView();
            list.findViewById(R.id.news_btn).performClick();
        }
        Screens.waitFor(() -> rows(list) > 0);
        Screens.settle();
        List<String> titles = new java.util.ArrayList<String>();
        for (int i = 0; i < rows(list); i++) titles.add(text(row(list, i), R.id.home_content_title));
        assertEquals(java.util.Arrays.asList("招商银行零售客户数突破新高"), titles);
    }

    @Test
    public void newsAnnouncementAndStatusDetailsShowWhatTheServerHolds() {
        UserDTO poster = Session.register("statusPoster");
        Session.signIn("detailReader");
        // The publish response's data is the new status id, which is opened as news_id with type
        // "twitter".
        String status = Session.post("data/twitter/publish", p("content", "<b>status body</b>"), poster);
        Context app = RuntimeEnvironment.getApplication();

        Activity news = Screens.open(new Intent(app, NewsDetailsActivity.class).putExtra("news_id", 1L).putExtra("news_type", "news"));
        Screens.waitFor(() -> "茅台发布季度经营数据".equals(text(news.getWindow().getDecorView(), R.id.new_title)));
        assertEquals("资讯详情", text(news.getWindow().getDecorView(), R.id.title));
        // The news body is loaded with a base URL, and its HTML must contain the article's first
        // paragraph.
        assertTrue(shadowOf((WebView) news.findViewById(R.id.html_content)).getLastLoadDataWithBaseURL().data.contains("<p>公司季度营业收入"));
        news.findViewById(R.id.gotoResource).performClick();
        Intent source = Screens.nextStarted(news);
        assertEquals(Intent.ACTION_VIEW, source.getAction());
        assertEquals("http://news.app-host.example/1", source.getDataString());

        Activity announce = Screens.open(new Intent(app, NewsDetailsActivity.class).putExtra("news_id", 2L).putExtra("news_type", "announce"));
        Screens.waitFor(() -> "贵州茅台关于分红派息的公告".equals(text(announce.getWindow().getDecorView(), R.id.new_title)));
        assertEquals("公告详情", text(announce.getWindow().getDecorView(), R.id.title));

        Activity twitter = Screens.open(new Intent(app, NewsDetailsActivity.class).putExtra("news_id", Long.parseLong(status))
                .putExtra("news_type", "twitter").putExtra("user_name", "statusPoster"));
        Screens.waitFor(() -> shadowOf((WebView) twitter.findViewById(R.id.html_content)).getLastLoadDataWithBaseURL() != null);
        // The status body is loaded unchanged, tags included. The title is built from the
        // user_name extra, and the screen hides the news title and the source link for this type.
        assertEquals("<b>status body</b>", shadowOf((WebView) twitter.findViewById(R.id.html_content)).getLastLoadDataWithBaseURL().data);
        assertEquals("statusPoster的观点", text(twitter.getWindow().getDecorView(), R.id.title));
        assertEquals(View.GONE, twitter.findViewById(R.id.new_title).getVisibility());
        assertEquals(View.INVISIBLE, twitter.findViewById(R.id.gotoResource).getVisibility());
    }

    @Test
    public void leaderboardsGridOpensRankAndRevenueListsWhoseRowsOpenTheirTargets() {
        UserDTO me = Session.signIn("rankViewer");
        MainActivity main = openMain();
        shadowOf((ListView) main.findViewById(R.id.list_menu)).performItemClick(2);
        Screens.settle();
        GridView grid = (GridView) main.getSupportFragmentManager().findFragmentById(R.id.frag_content).getView().findViewById(R.id.gridview);
        // Menu item 2 shows the leaderboard grid, which must have four tiles. Tile 0 opens the
        // asset ranking.
        Screens.waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals("资产排行榜", text(grid.getAdapter().getView(0, null, grid), R.id.title));

        shadowOf(grid).performItemClick(0);
        Activity assets = Screens.follow(main);
        JSONObject rank = JSONObject.parseObject(Session.post("data/rank/top", p("type", "1", "currentId", String.valueOf(me.getUserID())), me));
        JSONObject mine = rank.getJSONObject("current");
        // Picks the expected summary the same way the screen must. If the member's rank falls
        // within the returned list, the text shows value and rank; otherwise only the value is
        // shown. For example, with a 20-entry list, rank 35 uses the no-rank text.
        String summary = mine.getIntValue("rank") <= rank.getJSONArray("list").size()
                ? assets.getString(R.string.rank_content_assets, mine.getIntValue("value"), mine.getIntValue("rank"))
                : assets.getString(R.string.no_rank_content_assets, mine.getIntValue("value"));
        Screens.waitFor(() -> summary.equals(text(assets.getWindow().getDecorView(), R.id.rank_content)));
        assertEquals("总资产排行", text(assets.getWindow().getDecorView(), R.id.master_list_title));
        ListView people = ((PullToRefreshListView) assets.findViewById(R.id.listview_master)).getRefreshableView();
        // Every entry of the server's list must appear as a row, and the top row's name opens that
        // member's page.
        assertEquals(rank.getJSONArray("list").size(), rows(people));
        View top = row(people, 0);
        assertEquals(rank.getJSONArray("list").getJSONObject(0).getString("name"), text(top, R.id.txv_user_name));
        top.findViewById(R.id.txv_user_name).performClick();
        assertEquals(rank.getJSONArray("list").getJSONObject(0).getLongValue("userId"), Screens.nextStarted(assets).getLongExtra("userId", 0));

        shadowOf(grid).performItemClick(1);
        Activity year = Screens.follow(main);
        JSONObject best = JSONObject.parseObject(Session.post("data/rank/top", p("type", "2"), me)).getJSONArray("list").getJSONObject(0);
        ListView pfs = ((PullToRefreshListView) year.findViewById(R.id.listview_master)).getRefreshableView();
        Screens.waitFor(() -> rows(pfs) > 0);
        assertEquals("年化收益排行", text(year.getWindow().getDecorView(), R.id.master_list_title));
        View first = row(pfs, 0);
        assertEquals(best.getString("name"), text(first, R.id.ml_details_name));
        // "0.###" keeps up to three decimals and drops trailing zeros, so a value of 0.12345 gives
        // "12.345%" and 0.5 gives "50%".
        assertEquals(new java.text.DecimalFormat("0.###").format(best.getDoubleValue("value") * 100) + "%", text(first, R.id.ml_profit_value));
        first.findViewById(R.id.ml_details_name).performClick();
        assertEquals(best.getLongValue("id"), Screens.nextStarted(year).getLongExtra("portfolio_id", 0));
        // On a portfolio row the name opens the portfolio, and the owner field opens the owner's
        // page.
        first.findViewById(R.id.ml_owner).performClick();
        assertEquals(best.getLongValue("userId"), Screens.nextStarted(year).getLongExtra("userId", 0));

        shadowOf(grid).performItemClick(2);
        // Tile 2 opens RevenueActivity with rank_type 3, and tile 3 opens the invite ranking under
        // its own title.
        assertEquals(3, ((RevenueActivity) Screens.follow(main)).getIntent().getIntExtra("rank_type", 3));
        shadowOf(grid).performItemClick(3);
        Activity invites = Screens.follow(main);
        assertEquals("邀请人数排行", text(invites.getWindow().getDecorView(), R.id.master_list_title));
    }

    @Test
    public void chatFromAUserPageSendsReceivesAndListsTheConversation() throws Exception {
        UserDTO peer = Session.register("chatPeer");
        UserDTO me = Session.signIn("chatMe");
        // The IM statics are reset before login, so LeanCloud.login starts from the state a new
        // process would have.
        imAsInAFreshProcess();
        Context app = RuntimeEnvironment.getApplication();
        LeanCloud.login(app); // as MainActivity does at start

        Activity page = Screens.open(new Intent(app, UserDetailsActivity.class).putExtra("userId", peer.getUserID()));
        Screens.waitFor(() -> "chatPeer".equals(text(page.getWindow().getDecorView(), R.id.user_name)));
        page.findViewById(R.id.chat).performClick();
        // The intent started by the chat button is built into a controller and kept, so that the
        // chat can be paused, stopped and destroyed later.
        ActivityController<DirectChatActivity> chatScreen = Robolectric.buildActivity(DirectChatActivity.class, Screens.nextStarted(page)).setup();
        Activity chat = chatScreen.get();
        assertEquals("chatPeer", text(chat.getWindow().getDecorView(), R.id.title));
        // Sending is possible only once the send button is visible. The wait covers the
        // conversation being set up after the IM client opens.
        Screens.waitFor(() -> chat.findViewById(R.id.send).getVisibility() == View.VISIBLE);
        ((TextView) chat.findViewById(R.id.message)).setText("hello peer");
        chat.findViewById(R.id.send).performClick();
        ListView talk = (ListView) chat.findViewById(R.id.listview);
        Screens.waitFor(() -> talk.getAdapter().getCount() == 1);
        assertEquals("hello peer", text(talk.getAdapter().getView(0, null, talk), R.id.mymessage));
        // A sent message appears as the member's own row (mymessage), and the input box is
        // emptied.
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.message));

        // the other member reads it from the stand-in and answers while the chat is open
        AVIMClient other = AVIMClient.getInstance(peer.getUserID() + "#chatPeer");
        other.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVException e) {
            }
        });
        final List<AVIMConversation> found = new java.util.ArrayList<AVIMConversation>();
        other.getQuery().whereContainsAll("m", java.util.Arrays.asList(other.getClientId(), me.getUserID() + "#chatMe"))
                .findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> list, AVException e) {
                        found.addAll(list);
                    }
                });
        Screens.waitFor(() -> found.size() == 1);
        final List<AVIMMessage> stored = new java.util.ArrayList<AVIMMessage>();
        // Up to 10 stored messages are asked for, and the peer must find exactly the one just
        // sent.
        found.get(0).queryMessages(10, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVException e) {
                stored.addAll(list);
            }
        });
        Screens.waitFor(() -> stored.size() == 1);
        assertEquals("hello peer", ((AVIMTextMessage) stored.get(0)).getText());
        say(found.get(0), "hi back");
        // The reply reaches the open chat as an incoming row, read from R.id.message rather than
        // mymessage.
        Screens.waitFor(() -> talk.getAdapter().getCount() == 2);
        assertEquals("hi back", text(talk.getAdapter().getView(1, null, talk), R.id.message));
        // The chat is taken through pause, stop and destroy before the conversation list opens, so
        // the list is reached with no chat screen running.
        chatScreen.pause().stop().destroy();

        // the conversation list (notice center's right button) holds the answer; a row reopens the chat
        Activity notices = Screens.open(new Intent(app, NoticeCenterActivity.class));
        notices.findViewById(R.id.btn_right_action).performClick();
        Activity conversations = Screens.follow(notices);
        ListView rowsView = (ListView) conversations.findViewById(R.id.listview);
        // The test conversation is expected as the last row, and its preview is the last message
        // received.
        int at = rowsView.getAdapter().getCount() - 1;
        assertEquals("chatPeer", text(rowsView.getAdapter().getView(at, null, rowsView), R.id.from));
        assertEquals("hi back", text(rowsView.getAdapter().getView(at, null, rowsView), R.id.message));
        rowsView.performItemClick(null, at, 0);
        Activity again = Screens.follow(conversations);
        ListView both = (ListView) again.findViewById(R.id.listview);
        // Reopening from the row must load both messages, with the member's own message first.
        Screens.waitFor(() -> both.getAdapter().getCount() == 2);
        assertEquals("hello peer", text(both.getAdapter().getView(0, null, both), R.id.mymessage));
    }

    @Test
    public void aMessageWithNoChatOpenIsNotifiedAndOpensTheConversationList() throws Exception {
        UserDTO peer = Session.register("notePeer");
        UserDTO me = Session.signIn("noteMe");
        imAsInAFreshProcess();
        Context app = RuntimeEnvironment.getApplication();
        LeanCloud.login(app);
        AVIMClient other = AVIMClient.getInstance(peer.getUserID() + "#notePeer");
        final List<AVIMConversation> made = new java.util.ArrayList<AVIMConversation>();
        // The peer creates the conversation, and no chat screen is open, so the message must
        // surface as a notification.
        other.createConversation(java.util.Arrays.asList(me.getUserID() + "#noteMe"), null, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVException e) {
                made.add(conversation);
            }
        });
        Screens.waitFor(() -> made.size() == 1);
        say(made.get(0), "are you there");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must appear, titled with the sender's nick name. Its content
        // intent opens the conversation list, whose last row previews the message.
        Screens.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("notePeer", shadowOf(note).getContentTitle().toString());
        Activity conversations = Screens.open(shadowOf(note.contentIntent).getSavedIntent());
        ListView rowsView = (ListView) conversations.findViewById(R.id.listview);
        View last = rowsView.getAdapter().getView(rowsView.getAdapter().getCount() - 1, null, rowsView);
        assertEquals("are you there", text(last, R.id.message));
    }

    @Test
    public void olderChatMessagesLoadWhenScrolledToTheTop() {
        UserDTO peer = Session.register("oldPeer");
        UserDTO me = Session.signIn("oldMe");
        final List<AVIMConversation> made = new java.util.ArrayList<AVIMConversation>();
        AVIMClient.getInstance(peer.getUserID() + "#oldPeer").createConversation(java.util.Arrays.asList(me.getUserID() + "#oldMe"), null,
                new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVException e) {
                        made.add(conversation);
                    }
                });
        Screens.waitFor(() -> made.size() == 1);
        // Twelve messages are sent so that there are more than the chat loads at first.
        for (int i = 1; i <= 12; i++) say(made.get(0), "m" + i);
        Screens.settle();

        Activity chat = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DirectChatActivity.class)
                .putExtra("conversation_id", made.get(0).getConversationId()));
        ListView talk = (ListView) chat.findViewById(R.id.listview);
        // The chat opens by conversation id and shows the newest 10, m3 through m12. Reaching the
        // top loads m1 and m2 for 12 rows, and reaching the top again only brings the toast saying
        // there is nothing older.
        Screens.waitFor(() -> talk.getAdapter().getCount() == 10);
        assertEquals("oldPeer", text(chat.getWindow().getDecorView(), R.id.title));
        assertEquals("m3", text(talk.getAdapter().getView(0, null, talk), R.id.message));
        // The activity itself is the list's scroll listener, which is why it is cast and passed to
        // scrolledToTop.
        scrolledToTop(talk, (AbsListView.OnScrollListener) chat);
        Screens.waitFor(() -> talk.getAdapter().getCount() == 12);
        assertEquals("m1", text(talk.getAdapter().getView(0, null, talk), R.id.message));
        scrolledToTop(talk, (AbsListView.OnScrollListener) chat);
        Screens.waitFor(() -> "无更早的消息了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownPageHidesFollowAndChatAndAGuestIsSentToLogin() {
        Session.signIn("ownPage");
        Context app = RuntimeEnvironment.getApplication();
        // With no userId extra the page shows the signed-in member. On their own page the follow
        // and chat buttons are gone.
        Activity own = Screens.open(new Intent(app, UserDetailsActivity.class));
        Screens.waitFor(() -> "ownPage".equals(text(own.getWindow().getDecorView(), R.id.user_name)));
        assertEquals(View.GONE, own.findViewById(R.id.like).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.chat).getVisibility());

        // Setting an anonymous user makes the stock page treat the viewer as a guest. Follow must
        // then start LoginActivity and finish the stock screen.
        AppContext.getInstance().setmAnonymousUserDTO(new AnonymousUserDTO());
        Activity stock = Screens.open(new Intent(app, StockDetailActivity2.class).putExtra("stockCode", "600036"));
        Screens.waitFor(() -> "招商银行".equals(text(stock.getWindow().getDecorView(), R.id.stock_name)));
        stock.findViewById(R.id.like).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(stock).getComponent().getClassName());
        assertTrue(stock.isFinishing());
    }
}
