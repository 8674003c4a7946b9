/*
 * Drives the portfolio screens end to end under Robolectric against an in-process server whose
 * store the tests read to check what the app sent. Each test signs a user in or registers one
 * through Session, seeds portfolios with the portfolio helper, then builds or follows activities
 * and clicks their views the way a user would. Screens.waitFor polls until the asynchronous loads
 * have filled the lists, so most assertions sit behind a wait. The private helpers below find
 * views, unwrap list adapters, answer dialogs and read the shared store while holding its lock.
 * Names carry a suffix from System.nanoTime so one test's rows are unlikely to match another's
 * searches on the same server.
 */
package com.xs.portfolio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.bean.CurrentPortfilio;
import com.xs.portfolio.bean.HomeFeed;
import com.xs.portfolio.bean.PortFolioBase;
import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.bean.StockItem;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.ui.AddCommentsActivity;
import com.xs.portfolio.ui.AddStockActivity;
import com.xs.portfolio.ui.CPFinshiActivity;
import com.xs.portfolio.ui.CreatePortfolioActivity;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.SelectedListActivity;
import com.xs.portfolio.ui.StockDetailActivity2;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Curated list, follow and follow-buy, the create wizard, edit/adjust/copy, my portfolios, details, comments. */
@RunWith(AppRunner.class)
public class PortfolioJobsTest {

    /**
     * Every test reaches the same server through AppRunner, so data seeded by one test stays
     * visible to later ones, and searches use unique tokens to pick out their own rows.
     */
    private static Store store() {
        return AppRunner.server().store();
    }

    /** A finished portfolio of owner's on the server, holding the given stock ids at 45% each. */
    private static long portfolio(UserDTO owner, String name, int style, long... stockIds) {
        // Fields go into a LinkedHashMap so they are posted in insertion order, with the indexed
        // stock fields after the basics; progress 100 marks the portfolio as finished.
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("name", name);
        p.put("description", name + "的说明");
        p.put("style", String.valueOf(style));
        p.put("progress", "100");
        // Each stock gets 45%, so one id gives a 45% portfolio and two ids give 90%; with no ids
        // the request carries no stock fields at all.
        for (int i = 0; i < stockIds.length; i++) {
            p.put("stocks[" + i + "].stockId", String.valueOf(stockIds[i]));
            p.put("stocks[" + i + "].percent", "45");
        }
        // The server's JSON reply is parsed and its "id" field returned; getLongValue yields 0 if
        // the reply has no such field.
        return JSON.parseObject(Session.post("data/portfolio/create", p, owner)).getLongValue("id");
    }

    /**
     * setup() takes the activity through create, start and resume, and the controller is returned
     * so callers can later deliver new intents to this same MainActivity.
     */
    private static ActivityController<MainActivity> mainController() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    /**
     * The controller is dropped here, so tests that must hand a new intent back to the main screen
     * call mainController instead.
     */
    private static MainActivity main() {
        return mainController().get();
    }

    /**
     * A list with header or footer views wraps its adapter in HeaderViewListAdapter; unwrapping it
     * keeps counts and positions to data rows only, so index 0 is the first portfolio and not a
     * header.
     */
    private static Adapter adapter(ListView lv) {
        Adapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * The row is built fresh by the adapter with no recycled view, so it reflects the item's
     * current data even when it is not on screen.
     */
    private static View row(ListView lv, int i) {
        return adapter(lv).getView(i, null, lv);
    }

    /**
     * Rows come from more than one layout: the name is read from port_name when the row has it and
     * from portfolio_name otherwise, so one helper serves the curated, holder and my-portfolio
     * lists.
     */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter(lv).getCount(); i++) {
            View r = row(lv, i), name = r.findViewById(R.id.port_name);
            out.add(((TextView) (name != null ? name : r.findViewById(R.id.portfolio_name))).getText().toString());
        }
        return out;
    }

    /** Types into the curated list's search box once its first loads are in. */
    private static void search(MainActivity main, ListView lv, String text) {
        // Typing before the first page has arrived would let that first load land after the
        // search; the wait and the settle make the search text the last thing applied to the list.
        Screens.waitFor(() -> adapter(lv).getCount() > 0);
        Screens.settle();
        ((EditText) main.findViewById(R.id.portfolio_search_et)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshListView ptr) throws Exception {
        // The pull-to-refresh library keeps its listener in a private field, read here by
        // reflection; onPullUpToRefresh is called directly to load the next page without
        // simulating a drag. A renamed field makes getDeclaredField throw.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
    }

    /**
     * Clicks the positive button of the most recent AlertDialog; when no alert has been shown the
     * lookup gives null and the click fails with a NullPointerException.
     */
    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void curatedListSearchesStyleFiltersSortsAndPages() throws Exception {
        // The owner creates the seeded portfolios and the fan gives one of them a follower, so the
        // signed-in user is a third account whose own state does not affect the list.
        UserDTO owner = Session.register("精选甲"), fan = Session.register("精选丙");
        String tok = "搜" + System.nanoTime() % 1000000;
        // Styles cycle as 1 + i % 3, so the 21 rows split 7, 7 and 7 across styles 1, 2 and 3;
        // with the extra followed one that makes 22 rows matching the token.
        for (int i = 0; i < 21; i++) portfolio(owner, tok + "-" + i, 1 + i % 3, 1);
        Session.post("data/follow/portfolio", Map.of("portfolioId", String.valueOf(portfolio(owner, tok + "-热", 2, 1))), fan);
        Session.signIn("精选乙");
        MainActivity main = main();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.listview_selected_portfolio);
        ListView lv = ptr.getRefreshableView();
        search(main, lv, tok);
        // The first page holds 20 of the 22 matches, and the only portfolio with a follower is
        // expected at the top; pulling up then fetches the remaining 2 for 22 in all.
        Screens.waitFor(() -> adapter(lv).getCount() == 20 && names(lv).get(0).startsWith(tok));
        assertEquals(tok + "-热", names(lv).get(0));
        pullUp(ptr);
        Screens.waitFor(() -> adapter(lv).getCount() == 22);

        Spinner spinner = (Spinner) main.findViewById(R.id.sp_select_style);
        spinner.setSelection(1);
        Screens.waitFor(() -> names(lv).get(0).equals(tok + "-热"));
        spinner.setSelection(3);
        // Spinner position 3 is expected to give only style 1: i = 0, 3, 6, 9, 12, 15, 18 have i %
        // 3 == 0, which is 7 rows, and the loop checks each row's style.
        Screens.waitFor(() -> adapter(lv).getCount() == 7);
        for (int i = 0; i < 7; i++) assertEquals(1, ((CurrentPortfilio) adapter(lv).getItem(i)).getpStyle().intValue());

        spinner.setSelection(2);
        // Position 2 brings back a full page of 20 rows while the search text is still set.
        Screens.waitFor(() -> adapter(lv).getCount() == 20);
        Screens.settle();
        ((EditText) main.findViewById(R.id.portfolio_search_et)).setText("");
        // Once the search is cleared the list must hold other portfolios and run from highest
        // annual yield down; yields also needs at least two rows.
        Screens.waitFor(() -> adapter(lv).getCount() == 20 && !names(lv).get(0).startsWith(tok) && yields(lv, -1));
        float top = ((CurrentPortfilio) adapter(lv).getItem(0)).getAnnualYield();
        // The profit header toggles the order: the rows must now run upward and the new first
        // yield must be below the old top, which rules out a list that merely kept its order.
        main.findViewById(R.id.profit_txt).performClick();
        Screens.waitFor(() -> yields(lv, 1) && ((CurrentPortfilio) adapter(lv).getItem(0)).getAnnualYield() < top);
    }

    @Test
    public void followUnfollowAndFollowBuyFromTheCuratedList() {
        String name = "跟" + System.nanoTime() % 1000000;
        long pid = portfolio(Session.register("跟投甲"), name, 2, 3);
        UserDTO me = Session.signIn("跟投乙");
        MainActivity main = main();
        ListView lv = curated(main);
        search(main, lv, name);
        Screens.waitFor(() -> names(lv).equals(List.of(name)));
        // Follows are kept in the store as "pfolio:" + user id + ":" + portfolio id, and stored
        // checks that exact string after each click.
        String key = "pfolio:" + me.getUserID() + ":" + pid;
        // The same follow button toggles: the first click must raise the shown count to 1 and add
        // the key, the second must drop it to 0 and remove the key.
        row(lv, 0).findViewById(R.id.follow).performClick();
        Screens.waitFor(() -> "1".equals(((TextView) row(lv, 0).findViewById(R.id.followe_number)).getText().toString()));
        assertTrue(stored(key));
        row(lv, 0).findViewById(R.id.follow).performClick();
        Screens.waitFor(() -> "0".equals(((TextView) row(lv, 0).findViewById(R.id.followe_number)).getText().toString()));
        assertFalse(stored(key));

        // follow-buy a portfolio whose net worth is no longer 1: the money moved is shares x net worth
        ((EditText) main.findViewById(R.id.portfolio_search_et)).setText("押注能源转型");
        Screens.waitFor(() -> names(lv).equals(List.of("新能源先锋")));
        // The item is held so the assertions below see the same object the dialog updates,
        // including its follow type and invested value.
        CurrentPortfilio p = (CurrentPortfilio) adapter(lv).getItem(0);
        row(lv, 0).findViewById(R.id.follow_buy).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("跟投“新能源先锋”", ((TextView) d.findViewById(R.id.follow_buy_title)).getText().toString());
        // Each add press raises the amount by 1000, so two presses ask for 2000; closing the
        // dialog then brings up the confirmation alert that confirm accepts.
        d.findViewById(R.id.follow_buy_add).performClick();
        d.findViewById(R.id.follow_buy_add).performClick();
        d.findViewById(R.id.dialog_close).performClick();
        confirm();
        Screens.waitFor(() -> p.getFollowType() == 2);
        // Starting money is taken as 1,000,000, and the cost is the amount times the portfolio's
        // last net worth; with a net worth of 1.25, for example, 2000 would cost 2500 and leave
        // 997,500.
        double left = 1000000 - 2000 * p.getLastNetworth();
        assertEquals(left, AppContext.getInstance().getmUserDTO().getLeftMoney(), 0.01);
        synchronized (store()) {
            assertEquals(left, store().users().get(me.getUserID()).getDoubleValue("leftMoney"), 1); // net worth shown to 4 places
        }
        // The investment value keeps the amount asked for, 2000, not the money it cost at the
        // current net worth.
        assertEquals(2000, p.getInvestmentValue());
    }

    @Test
    public void theFollowBuyDialogOpenedForAnotherRowInvestsThatRow() {
        // Both portfolios share one token so a single search lists exactly these two rows, in
        // whatever order the server returns them; their ids are read from the rows for that
        // reason.
        String tok = "换" + System.nanoTime() % 1000000;
        UserDTO owner = Session.register("换行甲");
        portfolio(owner, tok + "-1", 2, 1);
        portfolio(owner, tok + "-2", 2, 3);
        UserDTO me = Session.signIn("换行乙");
        Activity list = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SelectedListActivity.class));
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listview_selected_portfolio)).getRefreshableView();
        ((EditText) list.findViewById(R.id.portfolio_search_et)).setText(tok);
        Screens.waitFor(() -> names(lv).size() == 2 && names(lv).stream().allMatch(n -> n.startsWith(tok)));
        long first = ((CurrentPortfilio) adapter(lv).getItem(0)).getId(), second = ((CurrentPortfilio) adapter(lv).getItem(1)).getId();
        row(lv, 0).findViewById(R.id.follow_buy).performClick();
        // The first dialog is dismissed with its own close control without investing, so only the
        // second row's follow-buy should move money.
        ShadowDialog.getLatestDialog().findViewById(R.id.follow_close).performClick();
        row(lv, 1).findViewById(R.id.follow_buy).performClick();
        // The title must name the second row, and after one add press the server must show 1000 in
        // the second portfolio and nothing in the first.
        Dialog d = shownAgain(list);
        assertEquals("跟投“" + tok + "-2”", ((TextView) d.findViewById(R.id.follow_buy_title)).getText().toString());
        d.findViewById(R.id.follow_buy_add).performClick();
        d.findViewById(R.id.dialog_close).performClick();
        confirm();
        // The wait ends on any investment so the two assertions after it tell which portfolio
        // received the money.
        Screens.waitFor(() -> invested(me, first) + invested(me, second) > 0);
        assertEquals(0, invested(me, first), 0);
        assertEquals(1000, invested(me, second), 0);
    }

    @Test
    public void followBuyFromAStocksHolderList() {
        String name = "持" + System.nanoTime() % 1000000;
        // The portfolio holds stock id 12 at 45%, and the test expects it in the holder list of
        // the stock opened below.
        long pid = portfolio(Session.register("持有甲"), name, 3, 12);
        UserDTO me = Session.signIn("持有乙");
        Activity stock = Screens.open(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity2.class).putExtra("stockCode", "sh600941"));
        ListView lv = ((PullToRefreshListView) stock.findViewById(R.id.listview_current_portfolio)).getRefreshableView();
        // The row is found by name because other portfolios holding the same stock may be listed
        // before it.
        Screens.waitFor(() -> names(lv).indexOf(name) >= 0);
        row(lv, names(lv).indexOf(name)).findViewById(R.id.follow_buy).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("跟投“" + name + "”", ((TextView) d.findViewById(R.id.follow_buy_title)).getText().toString());
        d.findViewById(R.id.follow_buy_add).performClick();
        d.findViewById(R.id.dialog_close).performClick();
        confirm();
        Screens.waitFor(() -> stored("pfolio:" + me.getUserID() + ":" + pid));
        synchronized (store()) {
            // The store's invested map is keyed by user id and portfolio id; slot 0 holds the
            // amount, here 1000 from one add press, and leftMoney drops from 1,000,000 to 999,000.
            assertEquals(1000, store().invested().get(me.getUserID() + ":" + pid)[0], 0);
            assertEquals(999000, store().users().get(me.getUserID()).getDoubleValue("leftMoney"), 0.01);
        }
    }

    @Test
    public void createAPortfolioThroughTheWizardWithCoverThemesStocksAndShare() {
        Session.signIn("创建甲");
        // The controller is kept because the finish screen's back button later starts MainActivity
        // again and that intent is delivered to this instance.
        ActivityController<MainActivity> mc = mainController();
        MainActivity main = mc.get();
        main.findViewById(R.id.sl_add_new_portfolio).performClick();
        Activity create = Screens.follow(main);
        String name = "新建" + System.nanoTime() % 1000000;
        ((EditText) create.findViewById(R.id.input_name_edit)).setText(name);
        ((EditText) create.findViewById(R.id.input_description_edit)).setText("长期持有");
        // Tapping the style value sets the style that is later found as 1 in the stored portfolio.
        create.findViewById(R.id.btn_cp_style_value).performClick();
        create.findViewById(R.id.layout_input_pic).performClick();
        // Item 1 of the picture dialog starts a picker, whose result is a content URI; the next
        // started activity gets a bitmap back in the "data" extra, as a crop screen returns it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")));
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888)));
        // Screens.nextStarted is called until it returns null so that the picker and crop intents
        // are used up and Screens.follow below reaches the theme screen.
        while (Screens.nextStarted(create) != null) {
            // the picker and crop screens, answered above
        }
        create.findViewById(R.id.btn_cp_next).performClick();

        Activity themes = Screens.follow(create);
        ((EditText) themes.findViewById(R.id.theme_search_et)).setText("白酒");
        // Theme keywords appear after the search result arrives, so the wait looks for a view
        // showing that exact text before tapping it.
        Screens.waitFor(() -> byText(themes.findViewById(R.id.select_theme_keywordsflow), "白酒") != null);
        byText(themes.findViewById(R.id.select_theme_keywordsflow), "白酒").performClick();
        themes.findViewById(R.id.Theme_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) find(add.getWindow().getDecorView(), v -> v instanceof EditText)).setText("自选主题");
        ((AlertDialog) add).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> "自选主题".equals(((TextView) themes.findViewById(R.id.Theme2)).getText().toString()));
        themes.findViewById(R.id.btn_cp_next).performClick();

        AddStockActivity stocks = (AddStockActivity) Screens.follow(themes);
        EditText search = (EditText) stocks.findViewById(R.id.stock_search_et);
        ListView results = ((PullToRefreshListView) stocks.findViewById(R.id.cp_search_result_list)).getRefreshableView();
        // Each code is searched with the IME search action, and the single result row must show
        // that code before its add button is pressed, so both stocks end up in the holdings.
        for (String code : new String[]{"600519", "300750"}) {
            search.setText(code);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Screens.waitFor(() -> adapter(results).getCount() == 1
                    && ((TextView) row(results, 0).findViewById(R.id.cp_add_stock_index)).getText().toString().contains(code));
            row(results, 0).findViewById(R.id.btn_add_stock).performClick();
        }
        // The first finish press moves on to the holdings list; the second, after the ratios are
        // set, completes the wizard.
        stocks.findViewById(R.id.stock_add_finish).performClick();
        ExpandableListView holdings = holdings(stocks, R.id.listview_stock_general);
        ratio(holdings, 0, 45);
        ratio(holdings, 1, 45);
        // industry weights 8.38 % (白酒) and 9.39 % (新能源): |45 - 8.38| + |45 - 9.39|
        assertEquals("72.23%", ((TextView) stocks.findViewById(R.id.cp_concentration_value)).getText().toString());
        stocks.findViewById(R.id.stock_add_finish).performClick();

        Activity done = Screens.follow(stocks);
        assertTrue(done instanceof CPFinshiActivity);
        assertEquals(name, ((TextView) done.findViewById(R.id.finish_portfolio_txt2)).getText().toString());
        JSONObject stored;
        synchronized (store()) {
            stored = store().portfolios().values().stream().filter(p -> name.equals(p.getString("name"))).findFirst().get();
            // The stored concentration is the shown percentage as a fraction, 72.23% becoming
            // 0.7223, and the themes keep their order: the searched one, then the typed one.
            assertEquals(100, stored.getIntValue("progress"));
            assertEquals(1, stored.getIntValue("style"));
            assertEquals(0.7223, stored.getDoubleValue("concentRatio"), 1e-6);
            assertEquals("[白酒, 自选主题]", stored.getJSONArray("themes").stream().map(t -> ((JSONObject) t).getString("theme")).collect(Collectors.toList()).toString());
        }
        String img = stored.getString("img");
        // The stored image address keeps its path after a fixed prefix, and that same path is
        // expected as a real file under the JVM temp directory, which shows the upload wrote the
        // cropped bitmap.
        assertTrue(img, img.startsWith("http://images.example/100/"));
        assertTrue(new File(System.getProperty("java.io.tmpdir") + "/upyun/YOUR_BUCKET_NAME" + img.substring("http://images.example".length())).isFile());
        byText(done, "分享组合").performClick();
        // OnekeyShare.SHARED records each share as a map, so the test waits for one whose title is
        // the new portfolio's name.
        Screens.waitFor(() -> OnekeyShare.SHARED.stream().anyMatch(x -> name.equals(x.get("title"))));

        byText(done, "返回").performClick();
        // The back button starts MainActivity; handing that intent to the kept controller delivers
        // it as a new intent to the existing main screen instead of building another.
        mc.newIntent(Screens.nextStarted(done));
        Screens.waitFor(() -> myList(main) != null && names(myList(main)).contains(name));
        // The picture of the new row opens the details screen, whose name field must show the
        // created portfolio.
        row(myList(main), names(myList(main)).indexOf(name)).findViewById(R.id.portfolio_pic).performClick();
        Activity details = Screens.follow(main);
        Screens.waitFor(() -> name.equals(((TextView) details.findViewById(R.id.portfolio_name)).getText().toString()));
    }

    @Test
    public void myPortfoliosListByTypeDeleteChangeTheInvestmentAndContinueAnUnfinishedOne() {
        String tok = "我" + System.nanoTime() % 1000000;
        long theirs = portfolio(Session.register("我的甲"), tok + "-关注", 2, 5);
        UserDTO me = Session.signIn("我的乙");
        // Portfolios are made in order: the other user's followed one, then two finished ones of
        // mine, then one at progress 80 whose two stocks hold 40% each, 80% in all.
        long mine = portfolio(me, tok + "-完成", 1, 7), gone = portfolio(me, tok + "-删除", 3, 9);
        Map<String, String> open = new LinkedHashMap<String, String>(Map.of("name", tok + "-未完成", "progress", "80",
                "stocks[0].stockId", "1", "stocks[0].percent", "40", "stocks[1].stockId", "3", "stocks[1].percent", "40"));
        long unfinished = JSON.parseObject(Session.post("data/portfolio/create", open, me)).getLongValue("id");
        Session.post("data/follow/portfolio", Map.of("portfolioId", String.valueOf(theirs)), me);
        MainActivity main = main();
        ListView menu = (ListView) main.findViewById(R.id.list_menu);
        // Menu item 1 opens my portfolios; all four of the user's rows, own and followed, are
        // expected under the default type.
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        Screens.waitFor(() -> myList(main) != null && names(myList(main)).size() == 4);
        Screens.settle(); // the screen's two first loads
        ListView lv = myList(main);
        Spinner types = (Spinner) main.findViewById(R.id.head_title_spinner);
        types.setSelection(1);
        // Type 1 lists my finished portfolios, the one created later first; type 2 lists followed
        // ones; type 3 lists unfinished ones; type 0 returns to all four.
        Screens.waitFor(() -> names(lv).equals(List.of(tok + "-删除", tok + "-完成")));
        types.setSelection(2);
        Screens.waitFor(() -> names(lv).equals(List.of(tok + "-关注")));
        types.setSelection(3);
        Screens.waitFor(() -> names(lv).equals(List.of(tok + "-未完成")));
        types.setSelection(0);
        Screens.waitFor(() -> names(lv).size() == 4);
        Screens.settle();

        int del = names(lv).indexOf(tok + "-删除");
        // The long-click listener takes a position in the full list, so the header count is added
        // to the adapter index; the id argument is the adapter index itself.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, del), del + lv.getHeaderViewsCount(), del);
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> !names(lv).contains(tok + "-删除"));
        synchronized (store()) {
            assertFalse(store().portfolios().containsKey(gone));
        }

        // For both my own portfolio and the followed one, the default amount is confirmed twice,
        // once in the row and once in the alert, and each must reach 1000 on the server.
        for (long pid : new long[]{mine, theirs}) {
            View r = row(lv, names(lv).indexOf(tok + (pid == mine ? "-完成" : "-关注")));
            r.findViewById(R.id.add_investment).performClick();
            r.findViewById(R.id.confirmOK).performClick();
            confirm();
            Screens.waitFor(() -> invested(me, pid) == 1000);
        }
        synchronized (store()) {
            // Two investments of 1000 each leave 1,000,000 − 2000 = 998,000.
            assertEquals(998000, store().users().get(me.getUserID()).getDoubleValue("leftMoney"), 0.01);
        }

        // Continuing the unfinished one opens the holdings with its two stocks; raising the first
        // from 40 to 50 gives 90% in all, so finishing reaches the finish screen and progress 100.
        row(lv, names(lv).indexOf(tok + "-未完成")).findViewById(R.id.continueCreate).performClick();
        AddStockActivity stocks = (AddStockActivity) Screens.follow(main);
        ExpandableListView holdings = holdings(stocks, R.id.listview_stock_general);
        Screens.waitFor(() -> holdings.getExpandableListAdapter().getGroupCount() == 2);
        ratio(holdings, 0, 50);
        stocks.findViewById(R.id.stock_add_finish).performClick();
        assertTrue(Screens.follow(stocks) instanceof CPFinshiActivity);
        synchronized (store()) {
            assertEquals(100, store().portfolios().get(unfinished).getIntValue("progress"));
        }
    }

    @Test
    public void myPortfoliosInvestsATypedAmountAboveTheCapAsTheCap() {
        UserDTO me = Session.signIn("上限甲");
        String name = "限" + System.nanoTime() % 1000000;
        long pid = portfolio(me, name, 1, 7);
        MainActivity main = main();
        ListView menu = (ListView) main.findViewById(R.id.list_menu);
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        Screens.waitFor(() -> myList(main) != null && names(myList(main)).contains(name));
        Screens.settle();
        ListView lv = myList(main);
        View r = row(lv, names(lv).indexOf(name));
        ((EditText) r.findViewById(R.id.my_invest_value)).setText("250000");
        r.findViewById(R.id.confirmOK).performClick();
        confirm();
        Screens.waitFor(() -> invested(me, pid) > 0);
        assertEquals(100000, invested(me, pid), 0);
    }

    @Test
    public void editBasicsAndThemesThenAdjustTheHoldingsFromTheDetails() {
        UserDTO me = Session.signIn("编辑甲");
        String name = "编" + System.nanoTime() % 1000000;
        // themes[0].id 8 is expected to show as the first theme on the edit screen, and the two
        // stocks start at 45% each.
        long pid = JSON.parseObject(Session.post("data/portfolio/create", Map.of("name", name, "progress", "100", "themes[0].id", "8",
                "stocks[0].stockId", "1", "stocks[0].percent", "45", "stocks[1].stockId", "3", "stocks[1].percent", "45"), me)).getLongValue("id");
        ActivityController<PortFolioDetailsActivity> dc = details(pid);
        PortFolioDetailsActivity details = dc.get();
        Screens.waitFor(() -> name.equals(((TextView) details.findViewById(R.id.portfolio_name)).getText().toString()));
        menu(details, R.id.edit);
        Activity create = Screens.follow(details);
        EditText etName = (EditText) create.findViewById(R.id.input_name_edit);
        // The edit screen fills its fields after a load, so the name is changed only once the old
        // one appears.
        Screens.waitFor(() -> name.equals(etName.getText().toString()));
        etName.setText(name + "改");
        ((EditText) create.findViewById(R.id.input_description_edit)).setText("改过的说明");
        create.findViewById(R.id.btn_cp_next).performClick();
        Activity themes = Screens.follow(create);
        assertEquals("白酒", ((TextView) themes.findViewById(R.id.Theme1)).getText().toString());
        ((EditText) themes.findViewById(R.id.theme_search_et)).setText("军工");
        Screens.waitFor(() -> byText(themes.findViewById(R.id.select_theme_keywordsflow), "军工") != null);
        byText(themes.findViewById(R.id.select_theme_keywordsflow), "军工").performClick();
        themes.findViewById(R.id.btn_cp_next).performClick();
        // The theme screen's next intent must carry FLAG_ACTIVITY_SINGLE_TOP; delivering it
        // through the details controller reuses that screen, which must then show the new name and
        // both themes.
        Intent back = next(themes);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        dc.newIntent(back);
        assertEquals(name + "改", ((TextView) details.findViewById(R.id.portfolio_name)).getText().toString());
        assertTrue(Screens.visibleTexts(details).containsAll(List.of("白酒", "军工")));
        // On the server the name and description are replaced and the themes grow from one to two.
        synchronized (store()) {
            JSONObject p = store().portfolios().get(pid);
            assertEquals(name + "改", p.getString("name"));
            assertEquals("改过的说明", p.getString("description"));
            assertEquals(2, p.getJSONArray("themes").size());
        }

        menu(details, R.id.tune);
        Intent tune = shadowOf(details).getNextStartedActivityForResult().intent;
        AddStockActivity stocks = (AddStockActivity) Screens.open(tune);
        ExpandableListView holdings = holdings(stocks, R.id.listview_stock_general);
        Screens.waitFor(() -> holdings.getExpandableListAdapter().getGroupCount() == 2);
        // The first long-press is cancelled; the second uses shownAgain so the reused dialog's
        // message names the stock of group 1, and cancelling it too keeps both holdings.
        longPress(holdings, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        longPress(holdings, 1);
        assertEquals("确定删除股票:" + ((StockItem) holdings.getExpandableListAdapter().getChild(1, 0)).getItmeName(),
                shadowOf((AlertDialog) shownAgain(stocks)).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Group 0 rises from 45 to 50, giving 95% in all, which the finish accepts.
        ratio(holdings, 0, 50);
        stocks.findViewById(R.id.stock_add_finish).performClick();
        Screens.waitFor(stocks::isFinishing);
        // The stock screen was opened on its own, so its result code and intent are handed to the
        // details screen by hand with the original request intent.
        shadowOf(details).receiveResult(tune, shadowOf(stocks).getResultCode(), shadowOf(stocks).getResultIntent());
        ExpandableListView shown = holdings(details, R.id.listview_portfolio_general);
        Screens.waitFor(() -> ((StockItem) shown.getExpandableListAdapter().getChild(0, 0)).getCurrent_ratio() == 50);
        details.findViewById(R.id.portfolio_details_related).performClick();
        ListView related = ((PullToRefreshListView) details.findViewById(R.id.listview_details_portfolio_related)).getRefreshableView();
        // The adjustment is expected to post a feed item whose text starts with the adjustment
        // wording and the renamed portfolio.
        Screens.waitFor(() -> adapter(related).getCount() > 0
                && ((HomeFeed) adapter(related).getItem(0)).getContent().startsWith("调仓「" + name + "改」"));
    }

    @Test
    public void followInvestACopyFromTheFollowBuyDialog() {
        String name = "抄" + System.nanoTime() % 1000000;
        long original = portfolio(Session.register("跟投原主"), name, 2, 1, 3);
        UserDTO me = Session.signIn("跟投抄者");
        ActivityController<MainActivity> mc = mainController();
        MainActivity main = mc.get();
        ListView lv = curated(main);
        search(main, lv, name);
        Screens.waitFor(() -> names(lv).equals(List.of(name)));
        row(lv, 0).findViewById(R.id.follow_buy).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Three add presses ask for 3000; tune_warehouse then leaves the dialog for the holdings
        // screen of a copy.
        for (int i = 0; i < 3; i++) d.findViewById(R.id.follow_buy_add).performClick();
        d.findViewById(R.id.tune_warehouse).performClick();
        AddStockActivity stocks = (AddStockActivity) Screens.follow(main);
        ExpandableListView holdings = holdings(stocks, R.id.listview_stock_general);
        Screens.waitFor(() -> holdings.getExpandableListAdapter().getGroupCount() == 2);
        stocks.findViewById(R.id.stock_add_finish).performClick();
        // Finishing with the copied 45/45 holdings unchanged is refused with an alert; moving
        // group 1 to 55 makes them differ, 45 + 55 = 100%, and finishing then goes on.
        assertEquals("组合仓位不能相同", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ratio(holdings, 1, 55);
        stocks.findViewById(R.id.stock_add_finish).performClick();

        Activity copy = Screens.follow(stocks);
        EditText etName = (EditText) copy.findViewById(R.id.input_name_edit);
        // The copy screen is ready once the app context holds the portfolio being built; its name
        // field must start empty for the copy.
        Screens.waitFor(() -> ((AppContext) copy.getApplication()).getPortfolio() != null && etName.getText().length() == 0);
        etName.setText(name + "副本");
        copy.findViewById(R.id.btn_cp_next).performClick();
        Activity themes = Screens.follow(copy);
        themes.findViewById(R.id.btn_cp_next).performClick();
        mc.newIntent(next(themes));
        Screens.waitFor(() -> myList(main) != null && names(myList(main)).contains(name + "副本"));
        synchronized (store()) {
            JSONObject p = store().portfolios().values().stream().filter(x -> (name + "副本").equals(x.getString("name"))).findFirst().get();
            // The stored copy points at the source through originalPortfolioId, belongs to the
            // signed-in user and holds the 3000 chosen in the dialog.
            assertEquals(original, p.getLongValue("originalPortfolioId"));
            assertEquals(me.getUserID(), p.getLongValue("userId"));
            assertEquals(3000, store().invested().get(me.getUserID() + ":" + p.getLongValue("id"))[0], 0);
        }
        main.findViewById(R.id.sl_add_new_portfolio).performClick();
        // A wizard started afterwards must begin with a blank name, so nothing of the finished
        // copy is carried over.
        assertEquals("", ((EditText) Screens.follow(main).findViewById(R.id.input_name_edit)).getText().toString());
    }

    @Test
    public void detailsShowInfoHoldingsChartCommentsAndRelatedFeedTakeVotesAndShare() {
        String said = "看好" + System.nanoTime() % 1000000;
        // The comment is posted on portfolio 3 with toHomepage set, so it must show in the details
        // comments and as the first item of the related feed.
        Session.post("data/comment/create", Map.of("type", "pfolio", "commentedId", "3", "content", said, "toHomepage", "true"), Session.register("评论甲"));
        UserDTO me = Session.signIn("详情甲");
        MainActivity main = main();
        ListView lv = curated(main);
        search(main, lv, "银行与券商均衡配置");
        Screens.waitFor(() -> names(lv).equals(List.of("稳健金融")));
        // The bull count is read from the list row before opening details, so the vote below can
        // be checked as that number plus one.
        int bull = ((CurrentPortfilio) adapter(lv).getItem(0)).getBullNumber();
        row(lv, 0).performClick();
        PortFolioDetailsActivity details = (PortFolioDetailsActivity) Screens.follow(main);
        Screens.waitFor(() -> Screens.visibleTexts(details).contains("创建者：稳健李姐"));
        assertTrue(Screens.visibleTexts(details).containsAll(List.of("稳健金融", "互联网金融", "国企改革")));
        ExpandableListView holdings = holdings(details, R.id.listview_portfolio_general);
        Screens.waitFor(() -> holdings.getExpandableListAdapter().getGroupCount() == 2);

        details.findViewById(R.id.portfolio_details_porfit).performClick();
        LineChart chart = (LineChart) details.findViewById(R.id.portfolio_details_profit_chart);
        Screens.waitFor(() -> chart.getData() != null);
        // The profit chart is expected to carry two data sets over more than 30 x values.
        assertEquals(2, chart.getData().getDataSets().size());
        assertTrue(chart.getData().getXVals().size() > 30);

        details.findViewById(R.id.portfolio_details_comments).performClick();
        ListView comments = ((PullToRefreshListView) details.findViewById(R.id.listview_details_portfolio_comments)).getRefreshableView();
        Screens.waitFor(() -> feedTexts(comments).contains(said));
        details.findViewById(R.id.portfolio_details_related).performClick();
        ListView related = ((PullToRefreshListView) details.findViewById(R.id.listview_details_portfolio_related)).getRefreshableView();
        Screens.waitFor(() -> adapter(related).getCount() > 0 && said.equals(((HomeFeed) adapter(related).getItem(0)).getContent()));

        // The follower count also comes from the list row; following from details must show it
        // plus one and add the follow key for portfolio 3.
        int fans = ((CurrentPortfilio) adapter(lv).getItem(0)).getFollowerNumber();
        details.findViewById(R.id.portfolio_add).performClick();
        Screens.waitFor(() -> Screens.visibleTexts(details).contains("关注人数：" + (fans + 1)));
        assertTrue(stored("pfolio:" + me.getUserID() + ":3"));
        details.findViewById(R.id.bull_button).performClick();
        Screens.waitFor(() -> String.valueOf(bull + 1).equals(((TextView) details.findViewById(R.id.portfolio_bull)).getText().toString()));
        synchronized (store()) {
            // Votes are keyed the other way round from follows, "pfolio:" + portfolio id + ":" +
            // user id, and a bull vote is stored as 1.
            assertEquals(Integer.valueOf(1), store().votes().get("pfolio:3:" + me.getUserID()));
        }
        details.findViewById(R.id.bear_button).performClick();
        // Any second vote after a bull or bear is refused with a toast, and no count changes are
        // awaited.
        Screens.waitFor(() -> "已经点牛或者点熊，无需再点".equals(ShadowToast.getTextOfLatestToast()));

        details.findViewById(R.id.portfolio_share).performClick();
        // Sharing from details records a share whose url carries id 3.
        Screens.waitFor(() -> OnekeyShare.SHARED.stream().anyMatch(x -> "http://www.share-app.example/portdetail.html?id=3".equals(x.get("url"))));
    }

    @Test
    public void commentOnAPortfolioForwardTheCommentAndPostAStatus() {
        String name = "评" + System.nanoTime() % 1000000, said = name + "值得跟";
        long pid = portfolio(Session.register("评论主"), name, 2, 1);
        UserDTO me = Session.signIn("评论者");
        PortFolioDetailsActivity details = details(pid).get();
        Screens.waitFor(() -> Screens.visibleTexts(details).contains("创建者：评论主"));
        details.findViewById(R.id.bear_button).performClick(); // a bear vote counts too
        // A bear vote alone must raise the shown bear count to 1.
        Screens.waitFor(() -> "1".equals(((TextView) details.findViewById(R.id.portfolio_bear)).getText().toString()));
        details.findViewById(R.id.portfolio_details_comments).performClick();
        byText(details, "发表评论").performClick();
        Intent req = shadowOf(details).getNextStartedActivityForResult().intent;
        Activity add = Screens.open(req);
        ((EditText) add.findViewById(R.id.add_comments)).setText(said);
        // Ticking forward while sending makes the server store the comment and also an event
        // marked for the home page with the same content.
        add.findViewById(R.id.checkbox_forward).performClick();
        add.findViewById(R.id.btn_send).performClick();
        Screens.waitFor(add::isFinishing);
        synchronized (store()) {
            JSONObject c = store().comments().values().stream().filter(x -> said.equals(x.getString("content"))).findFirst().get();
            assertEquals(pid, c.getLongValue("commentedId"));
            assertEquals(me.getUserID(), c.getLongValue("userId"));
            assertTrue(store().events().stream().anyMatch(e -> said.equals(e.getString("content")) && e.getBooleanValue("home")));
        }
        // The result is returned as cancelled, and the comments list must still come to show the
        // new comment.
        shadowOf(details).receiveResult(req, Activity.RESULT_CANCELED, null);
        ListView comments = ((PullToRefreshListView) details.findViewById(R.id.listview_details_portfolio_comments)).getRefreshableView();
        Screens.waitFor(() -> feedTexts(comments).contains(said));

        row(comments, 0).findViewById(R.id.comments_forward).performClick();
        Activity forward = Screens.follow(details);
        assertEquals(said, ((EditText) forward.findViewById(R.id.add_comments)).getText().toString());
        // When forwarding an existing comment the text is filled in and the forward checkbox is
        // hidden; sending it creates a post by this user with that text.
        assertEquals(View.GONE, forward.findViewById(R.id.checkbox_forward).getVisibility());
        forward.findViewById(R.id.btn_send).performClick();
        Screens.waitFor(forward::isFinishing);

        String status = name + "今天加仓";
        MainActivity main = main();
        ListView menu = (ListView) main.findViewById(R.id.list_menu);
        // Menu item 0 opens the feed screen, whose post button starts the status editor for a
        // result.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Screens.settle();
        byText(main, "发表").performClick();
        Intent postReq = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity post = Screens.open(postReq);
        ((EditText) post.findViewById(R.id.add_comments)).setText(status);
        post.findViewById(R.id.btn_send).performClick();
        Screens.waitFor(post::isFinishing);
        synchronized (store()) {
            assertTrue(store().posts().values().stream().anyMatch(x -> said.equals(x.getString("content")) && x.getLongValue("userId") == me.getUserID()));
            assertTrue(store().posts().values().stream().anyMatch(x -> status.equals(x.getString("content"))));
        }
        // After RESULT_OK reaches the main screen, the feed must show the new status as its first
        // item.
        shadowOf(main).receiveResult(postReq, Activity.RESULT_OK, null);
        ListView feed = ((PullToRefreshListView) main.findViewById(R.id.listview_info)).getRefreshableView();
        Screens.waitFor(() -> adapter(feed).getCount() > 0 && status.equals(((HomeFeed) adapter(feed).getItem(0)).getContent()));
    }

    /** The comment texts of a comments list's rows. */
    private static List<String> feedTexts(ListView lv) {
        List<String> out = new ArrayList<String>();
        // Each row is built by the adapter and its comment content view read, so rows off screen
        // are included.
        for (int i = 0; i < adapter(lv).getCount(); i++) out.add(((TextView) row(lv, i).findViewById(R.id.ptf_details_comment_content)).getText().toString());
        return out;
    }

    @Test
    public void theWizardRefusesAnEmptyNameAndAnAdjustmentBelow85PercentInvested() {
        UserDTO me = Session.signIn("规则甲");
        Activity create = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CreatePortfolioActivity.class));
        // With an empty name the next press shows the empty-name hint and starts nothing.
        create.findViewById(R.id.btn_cp_next).performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.input_name_empty).getVisibility());
        assertEquals(null, Screens.nextStarted(create));

        long pid = portfolio(me, "规则" + System.nanoTime() % 1000000, 2, 1, 3);
        PortFolioDetailsActivity details = details(pid).get();
        Screens.waitFor(() -> details.findViewById(R.id.portfolio_add).getVisibility() == View.VISIBLE && Screens.visibleTexts(details).contains("创建者：规则甲"));
        menu(details, R.id.tune);
        AddStockActivity stocks = (AddStockActivity) Screens.open(shadowOf(details).getNextStartedActivityForResult().intent);
        ExpandableListView holdings = holdings(stocks, R.id.listview_stock_general);
        Screens.waitFor(() -> holdings.getExpandableListAdapter().getGroupCount() == 2);
        // Dropping group 0 to 30 leaves 30 + 45 = 75% invested, below 85%, so finishing shows the
        // failed-adjust toast, keeps the screen open and adds no adjustment record.
        ratio(holdings, 0, 30);
        long before = adjustments(pid);
        stocks.findViewById(R.id.stock_add_finish).performClick();
        Screens.settle();
        assertEquals(stocks.getString(R.string.failed_ajust), ShadowToast.getTextOfLatestToast());
        assertFalse(stocks.isFinishing());
        assertEquals(before, adjustments(pid));
    }

    private static long adjustments(long pid) {
        synchronized (store()) {
            // Counts adjustment records for one portfolio, taken under the store's lock like the
            // other store reads in this class.
            return store().adjustments().stream().filter(a -> a.getLongValue("portfolioId") == pid).count();
        }
    }

    @Test
    public void aGuestIsSentToLoginToFollowAndCannotCreateOrComment() {
        // The launcher intent opens the login screen; the anonymous option enters as a guest.
        Activity login = Screens.open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        login.findViewById(R.id.anonymous_login).performClick();
        Screens.follow(login);
        MainActivity main = main();
        // A guest sees no create button, a follow tap starts LoginActivity, and the comment screen
        // finishes as soon as it opens.
        assertEquals(View.GONE, main.findViewById(R.id.sl_add_new_portfolio).getVisibility());
        ListView lv = curated(main);
        search(main, lv, "长期持有高端白酒");
        Screens.waitFor(() -> names(lv).equals(List.of("白酒双雄")));
        row(lv, 0).findViewById(R.id.follow).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
        Activity add = Screens.open(new Intent(main, AddCommentsActivity.class).putExtra("portfolio_id", 1L));
        assertTrue(add.isFinishing());
    }

    /** Opens the owner's popup menu on the details screen and picks an item of it. */
    private static void menu(PortFolioDetailsActivity details, int item) {
        // The same view that follows other users' portfolios opens the popup menu when the
        // portfolio is the user's own; the menu item's listener is called directly with the chosen
        // item.
        details.findViewById(R.id.portfolio_add).performClick();
        PopupMenu pop = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(pop).getOnMenuItemClickListener().onMenuItemClick(pop.getMenu().findItem(item));
    }

    private static double invested(UserDTO who, long pid) {
        synchronized (store()) {
            // A pair with no entry counts as 0 invested, so waits such as invested(...) > 0 can
            // poll before the server has written anything.
            double[] v = store().invested().get(who.getUserID() + ":" + pid);
            return v == null ? 0 : v[0];
        }
    }

    private static ListView myList(MainActivity main) {
        // The my-portfolios list exists only once that page has been opened, so null is returned
        // until then, and callers wait on it.
        View v = main.findViewById(R.id.listview_my_portfolio);
        return v == null ? null : ((PullToRefreshListView) v).getRefreshableView();
    }

    /** The first view under root that matches. */
    private static View find(View root, Predicate<View> match) {
        // Search is depth-first with the root checked before its children, so an outer match wins
        // over one nested deeper; null means nothing matched.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), match);
                if (v != null) return v;
            }
        return null;
    }

    private static View byText(View root, String text) {
        // Matches the whole text exactly, so "发表" does not match "发表评论".
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static View byText(Activity a, String text) {
        return byText(a.getWindow().getDecorView(), text);
    }

    private static ListView curated(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.listview_selected_portfolio)).getRefreshableView();
    }

    private static ExpandableListView holdings(Activity a, int id) {
        // Unwraps the pull-to-refresh container to the ExpandableListView that owns the adapter
        // and listeners.
        return ((PullToRefreshExpandableListView) a.findViewById(id)).getRefreshableView();
    }

    /** Taps a holding's ratio and sets it on the seek bar dialog, which applies it on closing. */
    private static void ratio(ExpandableListView holdings, int group, int percent) {
        // Group children are built fresh from the adapter; child 0 of the group holds the ratio
        // control that opens the seek bar dialog.
        holdings.getExpandableListAdapter().getChildView(group, 0, true, null, holdings).findViewById(R.id.portfolio_general_ratio).performClick();
        Dialog seek = ShadowDialog.getLatestDialog();
        ((SeekBar) seek.findViewById(R.id.seekbar_ratio)).setProgress(percent);
        seek.findViewById(R.id.seek_bar_close).performClick();
        // Idling the main looper runs the work posted when the dialog closes, so the new ratio is
        // applied before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The managed dialog the screen has just shown again. Robolectric's showDialog prepares a
     * managed dialog only when it creates it; Android prepares it on every show, as done here.
     */
    private static Dialog shownAgain(Activity a) {
        // The dialog is looked up by the id last shown on that activity, so it is the one the last
        // showDialog call used.
        int id = shadowOf(a).getLastShownDialogId();
        Dialog d = shadowOf(a).getDialogById(id);
        ReflectionHelpers.callInstanceMethod(a, "onPrepareDialog",
                ReflectionHelpers.ClassParameter.from(int.class, id), ReflectionHelpers.ClassParameter.from(Dialog.class, d));
        return d;
    }

    /** Long-presses a group's first holding. */
    private static void longPress(ExpandableListView holdings, int group) {
        // The group and child are packed into one position and turned into a flat index, the form
        // the long-click listener takes; no row view is passed.
        int flat = holdings.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        holdings.getOnItemLongClickListener().onItemLongClick(holdings, null, flat, holdings.getItemIdAtPosition(flat));
        // Idles the main looper so the dialog the long-press shows exists before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void relatedFeedOfAPortfolioWithNoNewsStopsRefreshingWhenPulled() throws Exception {
        UserDTO me = Session.signIn("无相关");
        // The portfolio has only a name and progress, so its related feed has nothing to show.
        long pid = JSON.parseObject(Session.post("data/portfolio/create", Map.of("name", "静悄悄", "progress", "100"), me)).getLongValue("id");
        PortFolioDetailsActivity details = details(pid).get();
        details.findViewById(R.id.portfolio_details_related).performClick();
        PullToRefreshListView related = details.findViewById(R.id.listview_details_portfolio_related);
        Screens.quiesce();
        // After a pull the list must stop refreshing even though the load returns nothing.
        Screens.pull(related, false);
        Screens.quiesce();
        assertFalse(related.isRefreshing());
    }

    @Test
    public void aPortfolioWithNoStyleYetIsHandedOnToTheNextScreen() {
        PortFolioDetails detail = new PortFolioDetails();
        detail.setId(7);
        CurrentPortfilio listed = new CurrentPortfilio();
        listed.setName("未定风格");
        // Screens.handedOn passes the intent on to the next screen; both extras must arrive with
        // their set values and with the unset style still null.
        Intent got = Screens.handedOn(new Intent().putExtra("portdetail", detail).putExtra("portfolio", listed));
        PortFolioDetails detailGot = got.getParcelableExtra("portdetail");
        PortFolioBase listedGot = got.getParcelableExtra("portfolio");
        assertEquals(7, detailGot.getId());
        assertNull(detailGot.getpStyle());
        assertEquals("未定风格", listedGot.getName());
        assertNull(listedGot.getpStyle());
    }

    private static ActivityController<PortFolioDetailsActivity> details(long pid) {
        // The portfolio id travels as a long extra, the key the details screen opens from.
        return Robolectric.buildActivity(PortFolioDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PortFolioDetailsActivity.class).putExtra("portfolio_id", pid)).setup();
    }

    /** Waits for the next activity the app starts and returns its intent. */
    private static Intent next(Activity from) {
        // A one-slot array lets the lambda store the intent it saw, since a captured local must
        // stay effectively final.
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Screens.nextStarted(from)) != null);
        return next[0];
    }

    private static boolean stored(String follow) {
        synchronized (store()) {
            // Checks the follow key under the store's lock, like every other read of the store in
            // this class.
            return store().follows().contains(follow);
        }
    }

    /** The rows' annual yields run in the given direction (1 up, -1 down). */
    private static boolean yields(ListView lv, int dir) {
        Adapter a = adapter(lv);
        // Float.compare gives the sign of each step, and multiplying by dir flips it for the
        // downward check: with dir −1 a step from 5 to 7 gives 1 × −1 = −1, so the order fails;
        // equal yields pass either way.
        for (int i = 1; i < a.getCount(); i++)
            if (Float.compare(((CurrentPortfilio) a.getItem(i)).getAnnualYield(), ((CurrentPortfilio) a.getItem(i - 1)).getAnnualYield()) * dir < 0) return false;
        // An empty list or a single row does not count as ordered, so waits on yields cannot pass
        // before a page has loaded.
        return a.getCount() > 1;
    }
}
