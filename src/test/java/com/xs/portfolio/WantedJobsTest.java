/*
 * Exercises the wanted-request feature against the stub server from AppRunner, whose Store the
 * tests read to see what the app's requests changed. Helpers seed data by posting straight to the
 * server as a chosen member through Session: ask creates a request and answer replies to one.
 * Other helpers open the main screen on a side-menu row and open the lists the hub starts. Tests
 * cover the hub's list rows and shortcuts, the nearby list without a location fix, and creating a
 * request with its validation. They also cover the detail screen's answer, follow, vote, like,
 * adopt and share actions, and the member's own recommendations.
 */
package com.xs.portfolio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.services.LocationService;
import com.xs.portfolio.ui.CPFinshiActivity;
import com.xs.portfolio.ui.wanted.AddWantedActivity;
import com.xs.portfolio.ui.wanted.WantedHomeActivity;
import com.xs.portfolio.ui.wanted.WantedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wanted hub and its lists, creating a request, its detail, my recommendations. */
@RunWith(AppRunner.class)
public class WantedJobsTest {

    /**
     * Every server-side assertion reads this store, so checks see stored state rather than what a
     * screen displays.
     */
    private static Store store() {
        return AppRunner.server().store();
    }

    /**
     * Arguments alternate key then value, so they must come in pairs; params("userId", "7") gives
     * {userId=7}. LinkedHashMap keeps the posted fields in the order given.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    private static long ask(UserDTO as, int coin) {
        // Latitude 39.9 is used by tests that don't care where the request was made.
        return ask(as, coin, 39.9);
    }

    /** Member "as" posts a wanted request for two 白酒 stocks, made at latitude lat; returns its id. */
    private static long ask(UserDTO as, int coin, double lat) {
        // Session.post returns the response body, parsed here as the new request id. The content
        // is a JSON array of theme and count pairs, here one theme with number 2, tied to
        // portfolio 1.
        return Long.parseLong(Session.post("data/requried/stock/question", params("content", "[{\"hangye\":\"白酒\",\"number\":2}]",
                "offerCoinNumber", String.valueOf(coin), "portfolioId", "1", "portfolioName", "白酒双雄",
                "longitude", "116.4", "latitude", String.valueOf(lat)), as));
    }

    /** Member "as" answers request q with 贵州茅台; returns the answer id. */
    private static long answer(UserDTO as, long q) {
        // Answer content is a JSON array of stocks, each with a name and stockcode; the response
        // body is parsed as the answer id.
        return Long.parseLong(Session.post("data/requried/stock/answer", params("questionid", String.valueOf(q), "portfolioId", "1",
                "portfolioName", "白酒双雄", "reason", "龙头", "content", "[{\"name\":\"贵州茅台\",\"stockcode\":\"600519\"}]"), as));
    }

    /** Opens the main screen and picks a side menu row; returns the host. */
    private static MainActivity menu(int row) {
        // performItemClick with a null view and 0 id picks the row by position as a tap would.
        // Callers read the content fragment only after Screens.settle.
        MainActivity main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ListView) main.findViewById(R.id.list_menu)).performItemClick(null, row, 0);
        Screens.settle();
        return main;
    }

    /** The wanted hub's own view (side menu row 4). */
    private static View hub() {
        // The hub is whatever fragment sits in frag_content after choosing
        // FRAGMENT_INDEX_WANTEDHOME; its list rows and shortcut buttons are looked up in this
        // view.
        return menu(MainActivity.FRAGMENT_INDEX_WANTEDHOME).getSupportFragmentManager().findFragmentById(R.id.frag_content).getView();
    }

    /** Clicks a view of the hub and opens the list it starts, once rows have arrived (or it closed). */
    private static Activity open(View from, Runnable click) {
        click.run();
        // The next screen is followed from the activity that owns the clicked view.
        Activity next = Screens.follow((Activity) from.getContext());
        // The wait ends when a row text with either known prefix shows, or when the screen is
        // finishing. A list that closes itself therefore can't stall the test.
        Screens.waitFor(() -> next.isFinishing() || Screens.visibleTexts(next).stream().anyMatch(t -> t.startsWith("回答数") || t.startsWith("推荐理由")));
        return next;
    }

    private static Activity open(View button) {
        return open(button, button::performClick);
    }

    @Test
    public void hubOpensEachListWithTheRequestsTheServerHolds() {
        UserDTO friend = Session.register("求票朋友");
        UserDTO me = Session.signIn("求票看客");
        // Both requests are made at latitude 25.0, the same as the GPS fix set below, so the
        // nearby row finds them. Friend's request q carries the larger offer of 100 against 5.
        long q = ask(friend, 100, 25.0);
        ask(me, 5, 25.0);
        // Following friend and then q itself gives the follow-based lists something to show.
        Session.post("data/follow/user", params("userId", String.valueOf(friend.getUserID())), me);
        Session.post("data/follow/rstock", params("rstockId", String.valueOf(q)), me);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0);
        here.setLongitude(116.4);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled and given a last known fix at 25.0/116.4 before the hub opens,
        // so the location is in place when the nearby row is chosen.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        View hub = hub();
        String[] titles = {"最新求票", "感兴趣的求票", "高悬赏求票", "朋友的求票", "附近的求票"};
        // Rows 0 to 4 are checked in order against titles[r]. Each must show its title, the
        // friend's name and the theme, and the failure message carries the texts seen.
        for (int r = 0; r < 5; r++) {
            // Copied to a final local for use inside the lambda.
            final int r0 = r;
            // The row list is looked up again on each pass from the hub view, which stays the same
            // across iterations.
            ListView rows = (ListView) hub.findViewById(R.id.list_menu);
            List<String> texts = Screens.visibleTexts(open(rows, () -> rows.performItemClick(null, r0, 0)));
            assertTrue(titles[r] + texts, texts.contains(titles[r]) && texts.contains("求票朋友") && texts.contains("白酒"));
        }
        List<String> mine = Screens.visibleTexts(open(hub.findViewById(R.id.btn_my_wanted)));
        // My list holds only my own request, so the friend's name must be absent; the followed
        // list is the mirror case.
        assertTrue(mine.toString(), mine.contains("我的求票") && mine.contains("求票看客") && !mine.contains("求票朋友"));
        List<String> followed = Screens.visibleTexts(open(hub.findViewById(R.id.btn_my_following)));
        assertTrue(followed.toString(), followed.contains("我关注的求票") && followed.contains("求票朋友") && !followed.contains("求票看客"));
    }

    @Test
    public void legacyHubShortcutsOpenMyRequestsAndTheFollowedOnes() {
        Session.signIn("旧求票区");
        Activity hub = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WantedHomeActivity.class));
        hub.findViewById(R.id.btn_my_wanted).performClick();
        // Only the listType extra of each started intent is checked: 10 for my requests and 11 for
        // the followed ones.
        assertEquals(10, Screens.nextStarted(hub).getIntExtra("listType", 0));
        hub.findViewById(R.id.btn_my_following).performClick();
        assertEquals(11, Screens.nextStarted(hub).getIntExtra("listType", 0));
    }

    @Test
    public void nearbyWithoutALocationFixShowsTheErrorAndCloses() {
        Session.signIn("无定位");
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known GPS fix and then refreshing LocationService leaves no position
        // for the nearby list.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        LocationService.instance().refresh(app);
        // listType 4 matches the nearby row's index in the hub. Without a fix the screen must
        // already be finishing right after opening and must toast error_location.
        Activity list = Screens.open(new Intent(app, WantedListActivity.class).putExtra("listType", 4));
        assertTrue(list.isFinishing());
        assertEquals(app.getString(R.string.error_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createFromANewPortfolioWithThemesAmountsAndCoins() {
        UserDTO me = Session.signIn("求票发起人");
        Context app = RuntimeEnvironment.getApplication();
        // The finish screen gets portfolio id 1 and the name that later appears on the stored
        // request.
        Activity finish = Screens.open(new Intent(app, CPFinshiActivity.class).putExtra("portfolio_id", 1L)
                .putExtra("portfolio_name", "白酒双雄").putExtra("portfolio_img", "http://images.example/p1.png"));
        buttonWithText(finish, "发起求票").performClick();
        Activity add = Screens.follow(finish);
        ((EditText) add.findViewById(R.id.edt_search_key)).setText("白酒");
        ListView results = (ListView) add.findViewById(R.id.list_search_result);
        // Search results arrive asynchronously, so the wait needs the list to be visible and to
        // hold at least one row before a row is picked.
        Screens.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        Screens.settle();
        ListView themes = (ListView) add.findViewById(R.id.list_wanted_theme);
        ((EditText) themes.getChildAt(0).findViewById(R.id.edt_numeric_value)).setText(""); // a cleared amount counts as 0
        // Two presses starting from the cleared amount give the stored theme count of 2.
        themes.getChildAt(0).findViewById(R.id.btn_increase).performClick();
        themes.getChildAt(0).findViewById(R.id.btn_increase).performClick();
        View coin = add.findViewById(R.id.num_field_award);
        // Two presses on the award field end at an offer of 10, as asserted on the stored request
        // below.
        coin.findViewById(R.id.btn_increase).performClick();
        coin.findViewById(R.id.btn_increase).performClick();
        add.findViewById(R.id.btn_submit).performClick();
        Intent[] home = new Intent[1];
        // A one-slot array lets the lambda keep the started intent. The wait ends once the add
        // screen has started something, and that intent must carry startWantedHome.
        Screens.waitFor(() -> (home[0] = Screens.nextStarted(add)) != null);
        assertTrue(home[0].getBooleanExtra("startWantedHome", false));
        JSONObject q = store().questions().values().stream().filter(x -> x.getLongValue("userId") == me.getUserID()).findFirst().get();
        assertEquals(1L, q.getLongValue("portfolioId"));
        assertEquals("白酒双雄", q.getString("portfolioName"));
        assertEquals(10, q.getIntValue("offerCoinNumber"));
        assertEquals(JSON.parseArray("[{\"hangye\":\"白酒\",\"number\":2}]"), JSON.parseArray(q.getString("content")));
        // After the 10-coin offer the member's stored balance reads 90, so the offer is taken from
        // the asker's coins.
        assertEquals(90, store().users().get(me.getUserID()).getIntValue("coin"));

        // listType 10 opens my requests; the row shows the amount as "2支".
        Activity mine = Screens.open(new Intent(app, WantedListActivity.class).putExtra("listType", 10));
        Screens.waitFor(() -> Screens.visibleTexts(mine).contains("2支"));
        assertTrue(Screens.visibleTexts(mine).containsAll(Arrays.asList("求票发起人", "10", "白酒", "2支")));
    }

    @Test
    public void createRefusesNoThemesAndAnOfferAboveTheCoinsHeld() {
        UserDTO me = Session.signIn("穷求票");
        Activity add = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AddWantedActivity.class));
        // Submitting with no theme picked is refused by a toast before anything is posted.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请添加您需要的主题及需求数量", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edt_search_key)).setText("白酒");
        ListView results = (ListView) add.findViewById(R.id.list_search_result);
        Screens.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        ((EditText) add.findViewById(R.id.num_field_award)
                .findViewById(R.id.edt_numeric_value)).setText("500");
        add.findViewById(R.id.btn_submit).performClick();
        Screens.waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(store().questions().values().stream().anyMatch(x -> x.getLongValue("userId") == me.getUserID()));
    }

    /** Taps the detail's first answer row: the screen stays and the chosen stocks stay as they were. */
    private static void tapAnswerRow(Activity d) {
        // The pull-to-refresh wrapper's inner ListView holds the answers. Offsetting by its header
        // count makes the tap land on the first data row.
        ListView answers = ((PullToRefreshListView) d.findViewById(R.id.list_recommend)).getRefreshableView();
        int chosen = chosenCount(d);
        answers.performItemClick(null, answers.getHeaderViewsCount(), 0);
        assertFalse(d.isFinishing());
        assertEquals(chosen, chosenCount(d));
    }

    private static int chosenCount(Activity d) {
        ExpandableListAdapter a = ((ExpandableListView) d.findViewById(R.id.list_choosed_stock)).getExpandableListAdapter();
        int n = 0;
        // Sums the children of every group; a null adapter counts as 0 chosen stocks.
        for (int g = 0; a != null && g < a.getGroupCount(); g++) n += a.getChildrenCount(g);
        return n;
    }

    @Test
    public void detailFromTheFeedAnswerWithAStockFollowVoteAndShare() {
        UserDTO owner = Session.register("求票主人");
        UserDTO me = Session.signIn("推票高手");
        // The owner offers 40 coins. Following the owner is what puts the request in my home feed
        // with its recommend button.
        long q = ask(owner, 40);
        Session.post("data/follow/user", params("userId", String.valueOf(owner.getUserID())), me);
        MainActivity main = menu(MainActivity.FRAGMENT_INDEX_FRAGHOME);
        Screens.waitFor(() -> Screens.visibleTexts(main).contains("推股"));
        buttonWithText(main, "推股").performClick();
        Activity d = Screens.follow(main);
        Screens.waitFor(() -> Screens.visibleTexts(d).contains("白酒双雄的求票"));
        // The detail must show the theme, the "2 支" amount and the 40-coin offer.
        assertTrue(Screens.visibleTexts(d).containsAll(Arrays.asList("白酒", "2 支", "40")));

        d.findViewById(R.id.btn_start_recommend).performClick();
        d.findViewById(R.id.btn_fake_search_key).performClick();
        ((EditText) d.findViewById(R.id.edt_search_key)).setText("600519");
        ListView results = (ListView) d.findViewById(R.id.list_search_result);
        Screens.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        d.findViewById(R.id.btn_fake_search_key).performClick(); // a second stock of the same category
        ((EditText) d.findViewById(R.id.edt_search_key)).setText("000858");
        // The second search reuses the same results list, so the wait is on the new stock's name
        // rather than on a non-empty adapter.
        Screens.waitFor(() -> Screens.visibleTexts(d).contains("五粮液"));
        results.performItemClick(null, 0, 0);
        ((EditText) d.findViewById(R.id.edt_reason)).setText("龙头");
        d.findViewById(R.id.btn_submit).performClick();
        // The posted answer row shows both picked stocks, joined by a tab, in the order they were
        // chosen.
        Screens.waitFor(() -> Screens.visibleTexts(d).contains("贵州茅台(600519)\t五粮液(000858)"));
        tapAnswerRow(d);
        JSONObject a = store().answers().values().stream().filter(x -> x.getLongValue("questionId") == q).findFirst().get();
        assertEquals(me.getUserID(), a.getLongValue("userId"));
        assertEquals("龙头", a.getString("reason"));
        assertEquals("600519", JSON.parseArray(a.getString("content")).getJSONObject(0).getString("stockcode"));
        assertEquals("000858", JSON.parseArray(a.getString("content")).getJSONObject(1).getString("stockcode"));
        // The adopt button stays hidden because the viewer here is not the request's owner.
        assertEquals(View.GONE, d.findViewById(R.id.btn_apply).getVisibility());
        d.findViewById(R.id.answer_like).performClick();
        Screens.waitFor(() -> Collections.indexOfSubList(Screens.visibleTexts(d), Arrays.asList("赞", "1")) >= 0);

        // Follow records are kept as "rstock:<userId>:<questionId>". The first click must add the
        // record and show the followed icon, and the second click must remove it.
        String follow = "rstock:" + me.getUserID() + ":" + q;
        d.findViewById(R.id.portfolio_like).performClick();
        Screens.waitFor(() -> store().follows().contains(follow) && Screens.showsIcon(d, R.id.portfolio_like, R.drawable.followed_button));
        d.findViewById(R.id.portfolio_like).performClick();
        Screens.waitFor(() -> !store().follows().contains(follow));

        d.findViewById(R.id.bull_button).performClick();
        Screens.waitFor(() -> "1".equals(((android.widget.TextView) d.findViewById(R.id.portfolio_bull)).getText().toString()));
        // A bull vote is stored as 1 under "pfolio:<portfolioId>:<userId>". A later bear vote by
        // the same member is refused with a toast.
        assertEquals(Integer.valueOf(1), store().votes().get("pfolio:1:" + me.getUserID()));
        d.findViewById(R.id.bear_button).performClick();
        Screens.waitFor(() -> "已经点牛或者点熊，无需再点".equals(ShadowToast.getTextOfLatestToast()));

        d.findViewById(R.id.portfolio_share).performClick();
        // OnekeyShare.SHARED records each share, and only its last entry's text is compared, built
        // from the theme and amount.
        Screens.waitFor(() -> !OnekeyShare.SHARED.isEmpty() && "求白酒股票 2支 ;".equals(OnekeyShare.SHARED.get(OnekeyShare.SHARED.size() - 1).get("text")));
    }

    @Test
    public void ownerAdoptsAnAnswerAndItsAuthorGetsTheOffer() {
        UserDTO helper = Session.register("被采纳者");
        UserDTO me = Session.signIn("采纳人");
        long q = ask(me, 30);
        long a = answer(helper, q);
        Activity mine = open(hub().findViewById(R.id.btn_my_wanted));
        // The answer button must start the detail with the asker's own id as the userId extra.
        mine.findViewById(R.id.btn_answer).performClick();
        Intent in = Screens.nextStarted(mine);
        assertEquals(me.getUserID(), in.getLongExtra("userId", 0));
        Activity d = Screens.open(in);
        Screens.waitFor(() -> Screens.visibleTexts(d).contains("推票理由：龙头"));
        tapAnswerRow(d);
        d.findViewById(R.id.answer_like).performClick();
        Screens.waitFor(() -> Collections.indexOfSubList(Screens.visibleTexts(d), Arrays.asList("赞", "1")) >= 0);
        // Liking an answer stores a vote under "rstocka:<answerId>:<userId>".
        assertEquals(Integer.valueOf(1), store().votes().get("rstocka:" + a + ":" + me.getUserID()));
        int before = store().users().get(helper.getUserID()).getIntValue("coin");
        d.findViewById(R.id.btn_apply).performClick();
        Screens.waitFor(() -> Screens.visibleTexts(d).contains("已采纳"));
        assertTrue(store().answers().get(a).getBooleanValue("used"));
        // Adopting marks the answer used and credits its author exactly the 30-coin offer,
        // measured against the balance read just before the click.
        assertEquals(before + 30, store().users().get(helper.getUserID()).getIntValue("coin"));
    }

    @Test
    public void myRecommendationsListTheAnswersIGave() {
        UserDTO asker = Session.register("想要推荐");
        UserDTO me = Session.signIn("我的推票人");
        // A request with a zero offer is enough to give the member one answer of their own to
        // list.
        answer(me, ask(asker, 0));
        Activity mine = open(hub().findViewById(R.id.btn_my_recommend));
        assertTrue(Screens.visibleTexts(mine).containsAll(Arrays.asList("我的推票", "我的推票人", "白酒双雄", "推荐理由：龙头", "贵州茅台")));
    }

    private static Button buttonWithText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText collects views whose text contains the string, ignoring case. The
        // first match is cast to Button, so a missing match or a non-Button throws.
        return (Button) found.get(0);
    }
}
