/*
 * Drives the investment school's screens end to end under Robolectric: the exam papers, the
 * adaptive test, the daily quiz, and placing and creating bets. Each test signs in through Session
 * and opens the school from MainActivity with openSchool or school. It then taps its way through
 * each started activity with Screens.follow and Screens.waitFor, and checks both the screens and
 * the records held in AppRunner.server().store(). Some steps skip the screens and call the server
 * directly with Session.post, such as completing a paper, registering other members, or ending
 * bets. Toasts, the latest dialog and OnekeyShare.SHARED are global, so each assertion reads the
 * latest entry right after the action that produced it.
 */
package com.xs.portfolio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.examination.ExaminationActivity;
import com.xs.portfolio.fragment.InvestSchoolFragment;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.widget.BetNumericView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exam papers, the adaptive test, the daily quiz, bets. */
@RunWith(AppRunner.class)
public class SchoolJobsTest {

    @Test
    public void examPaperCommitAwardAndShare() {
        // Each sign-in or registration in this class uses a different name, so coin counts and
        // sessions looked up by user id are not shared between these tests.
        UserDTO me = Session.signIn("考生");
        Activity exam = school(0);
        assertTrue(exam instanceof ExaminationActivity);
        ListView papers = (ListView) exam.findViewById(R.id.question_list);
        // The paper list is filled from a server reply after the screen opens, so the test waits
        // for rows before tapping one.
        Screens.waitFor(() -> papers.getAdapter().getCount() > 0);
        click(papers, 0);
        Screens.waitFor(() -> text(exam, R.id.question_title).length() > 0);
        // The first paper has four questions, matching the four entries in right below.
        assertEquals("/4", text(exam, R.id.sum_page));
        exam.findViewById(R.id.next).performClick();
        assertEquals("请做完此题！", ShadowToast.getTextOfLatestToast());
        // The share count is taken before the tap, so the wait below detects a new share record
        // rather than any earlier one.
        int shares = AppRunner.server().store().shares().size();
        exam.findViewById(R.id.btn_right_action).performClick();
        Screens.waitFor(() -> AppRunner.server().store().shares().size() > shares);
        // right[i] is the option index tapped for question i. The first three pages end with next
        // and the last with finish, as chosen by i < 3.
        int[] right = {0, 1, 0, 0};
        for (int i = 0; i < right.length; i++) {
            answer(exam, right[i]);
            exam.findViewById(i < 3 ? R.id.next : R.id.finish).performClick();
        }
        // test_result is absent from the window until the result page is shown, so a non-null
        // lookup marks its arrival.
        Screens.waitFor(() -> exam.findViewById(R.id.test_result) != null);
        assertEquals("您的得分：100分（满分100分），可领取10金币奖励", text(exam, R.id.test_result));
        int coin = user(me).getIntValue("coin");
        exam.findViewById(R.id.getaward).performClick();
        // The award button hides once the claim reply arrives, so the coin count read after this
        // wait includes the 10 coins.
        Screens.waitFor(() -> exam.findViewById(R.id.getaward).getVisibility() != View.VISIBLE);
        assertEquals(coin + 10, user(me).getIntValue("coin"));
        exam.findViewById(R.id.btn_right_action).performClick();
        // Idling delivers the posted share, so the last entry of OnekeyShare.SHARED is this one,
        // pointing at the success page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(OnekeyShare.SHARED.get(OnekeyShare.SHARED.size() - 1).get("url")).endsWith("examsuccess.html"));
        exam.findViewById(R.id.other_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView again = (ListView) exam.findViewById(R.id.question_list);
        Screens.waitFor(() -> again.getAdapter().getCount() > 0);
        View row = again.getAdapter().getView(0, null, again);
        // After a paper is committed, its row in the reloaded list shows status_ico.
        assertEquals(View.VISIBLE, row.findViewById(R.id.status_ico).getVisibility());
    }

    @Test
    public void adaptiveTestAsksUntilTheServerEnds() {
        UserDTO me = Session.signIn("测评者");
        Activity exam = school(0);
        ListView papers = (ListView) exam.findViewById(R.id.question_list);
        // The adaptive test is the third paper, so at least three rows must load.
        Screens.waitFor(() -> papers.getAdapter().getCount() > 2);
        click(papers, 2);
        Screens.waitFor(() -> text(exam, R.id.question_title).length() > 0);
        // Each next question arrives only after the server answers the previous one, so the loop
        // waits for each expected title in turn instead of counting pages.
        for (String q : new String[] {"您的投资经验有多久？", "亏损20%时您会？", "您的投资期限是？"}) {
            Screens.waitFor(() -> text(exam, R.id.question_title).equals(q));
            answer(exam, 0);
            exam.findViewById(R.id.next).performClick();
        }
        Screens.waitFor(() -> exam.findViewById(R.id.finish).getVisibility() == View.VISIBLE);
        // After three answers the server ends the test: finish appears while the page counter
        // still reads 3.
        assertEquals("3", text(exam, R.id.current_page));
        exam.findViewById(R.id.finish).performClick();
        Screens.waitFor(() -> exam.findViewById(R.id.test_result) != null);
        assertEquals("测评得分30分，建议股票仓位23%，可领取5金币奖励", text(exam, R.id.test_result));
        assertEquals("我还想做其他测试", text(exam, R.id.other_test));
        // The user's session is found by userId among all stored sessions. Its asked field lists
        // the question ids in the order they were asked, so 303 was never shown.
        JSONObject session = AppRunner.server().store().sessions().values().stream()
                .filter(x -> x.getLongValue("userId") == me.getUserID()).findFirst().get();
        assertEquals("[301,302,304]", session.getString("asked"));
    }

    @Test
    public void dailyQuizUnlocksAfterAPaperThenGuessAndClaim() {
        UserDTO me = Session.signIn("竞猜者");
        InvestSchoolFragment school = openSchool();
        GridView grid = (GridView) school.getView().findViewById(R.id.gridview);
        // Waits for grid entry 1 to load with its tool view shown, the state in which tapping it
        // gives the unlock dialog.
        Screens.waitFor(() -> grid.getAdapter().getView(1, null, grid).findViewById(R.id.tool).getVisibility() == View.VISIBLE);
        click(grid, 1);
        assertEquals("完成一套问卷才可以解锁当天竞猜哦~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The locked entry shows only the dialog and starts no activity.
        assertNull(Screens.nextStarted(school.getActivity()));

        // Completes paper 2 through the server rather than the screens. detail opens a session,
        // and commit answers both questions as qid/aid pairs in that session.
        JSONObject paper = JSON.parseObject(Session.post("data/qa/testpapers/detail", map("paperId", "2"), me));
        Session.post("data/qa/testpapers/commit", map("sessionId", paper.getString("sessionId"), "q[0].qid", "201", "q[0].aid", "21",
                "q[1].qid", "202", "q[1].aid", "24"), me);
        // Today's right answer, as another member's guess reveals it.
        boolean first = JSON.parseObject(Session.post("data/qa/guess/commit", map("q[0].aid", "1"), Session.register("先猜者")))
                .getBooleanValue("haveAward");
        Activity quiz = school(1);
        Screens.waitFor(() -> text(quiz, R.id.title).length() > 0);
        quiz.findViewById(R.id.submit_guess).performClick();
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        // If the other member's guess of aid 1 won, the first option is right, otherwise the
        // second, so the assertion below expects a right answer.
        answer(quiz, first ? 0 : 1);
        quiz.findViewById(R.id.submit_guess).performClick();
        // submit_guess is gone once the server has accepted the guess.
        Screens.waitFor(() -> quiz.findViewById(R.id.submit_guess).getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("回答正确"));

        Activity again = school(1);
        // Reopening the quiz shows the stored result, and the award button is usable only once
        // both conditions hold.
        Screens.waitFor(() -> again.findViewById(R.id.get_award).isEnabled() && again.findViewById(R.id.get_award).getVisibility() == View.VISIBLE);
        assertTrue(text(again, R.id.id_quiz_message).startsWith("回答正确"));
        int coin = user(me).getIntValue("coin");
        again.findViewById(R.id.get_award).performClick();
        // The button is disabled once the claim reply arrives, so the 5-coin increase is read
        // after that.
        Screens.waitFor(() -> !again.findViewById(R.id.get_award).isEnabled());
        assertEquals(coin + 5, user(me).getIntValue("coin"));
    }

    @Test
    public void betListPlaceABetWithCoinsThenViewIt() {
        // The nanoTime suffix makes the title unique, so guessRow finds this bet even when the
        // store holds others.
        String title = "明天会涨吗" + System.nanoTime();
        // The bet is created by another member on the first stock in the store. Its agreeRate of
        // 1.5 is what the bet screen shows below.
        Session.post("data/guess/create", map("stockId", String.valueOf(AppRunner.server().store().stocks().keySet().iterator().next()),
                "change", "1", "amount", "3", "agreeRate", "1.5", "disagreeRate", "2.5", "endDate", DateUtil.DateBefAft(2, "yyyy-MM-dd HH:mm"),
                "title", title), Session.register("庄家"));
        UserDTO me = Session.signIn("下注者");
        Activity list = school(2);
        View row = guessRow(list, title);
        assertTrue(text(row, R.id.add_follower).length() > 0);
        // status_yes stays hidden because this member has not bet yet; status_no is the tap target
        // that opens betting.
        assertEquals(View.GONE, row.findViewById(R.id.id_guess_list_status_yes).getVisibility());
        row.findViewById(R.id.id_guess_list_status_no).performClick();
        Activity bet = Screens.follow(list);
        Screens.waitFor(() -> text(bet, R.id.guess_cathectic_title).equals(title) && text(bet, R.id.value).equals("5"));
        assertEquals("赔率:1.5", text(bet, R.id.guess_cathectic_agree));
        bet.findViewById(R.id.guess_cathectic_header_more).performClick();
        // Confirming with no side picked is refused with a toast.
        assertEquals("请选择投注方!", ShadowToast.getTextOfLatestToast());
        bet.findViewById(R.id.guess_cathectic_yes).performClick();
        bet.findViewById(R.id.guess_cathectic_header_more).performClick();
        // The bet screen finishes once the server accepts the stake, and 95 is the coin count
        // after the 5 coins shown in value.
        Screens.waitFor(bet::isFinishing);
        assertEquals(95, user(me).getIntValue("coin"));

        Activity again = school(2);
        guessRow(again, title).findViewById(R.id.id_guess_list_status_yes).performClick();
        Activity view = Screens.follow(again);
        assertEquals("5", text(view, R.id.guess_preview_coin));
        // The preview for an existing bet shows the staked coins and the chosen side checked.
        assertTrue(((RadioButton) view.findViewById(R.id.guess_cathectic_yes)).isChecked());
    }

    @Test
    public void createABetOnAPortfolioFoundBySearchThenItIsListed() {
        UserDTO me = Session.signIn("做庄者");
        Activity list = school(2);
        // guess_header_more on the bet list opens the create screen.
        list.findViewById(R.id.guess_header_more).performClick();
        Activity create = Screens.follow(list);
        create.findViewById(R.id.portfilio).performClick();
        EditText search = (EditText) create.findViewById(R.id.protfilio_search_et);
        search.setText("白酒双雄");
        // Calling onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search
        // key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) create.findViewById(R.id.protfilio_search_list);
        Screens.waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertEquals(1, found.getAdapter().getCount());
        click(found, 0);
        assertEquals("▪已选择: 白酒双雄", text(create, R.id.name));
        create.findViewById(R.id.next).performClick();
        Activity step1 = Screens.follow(create);
        // Choosing down_radio makes the step 2 title read 看跌5%, which is stored as change 2.
        step1.findViewById(R.id.down_radio).performClick();
        step1.findViewById(R.id.next).performClick();
        Activity step2 = Screens.follow(step1);
        String title = text(step2, R.id.user_title);
        // The title is passed as the message, so a failing check shows the actual text.
        assertTrue(title, title.contains("白酒双雄组合看跌5%"));
        JSONObject g = submit(step2, me);
        assertEquals("pfolio", g.getString("kind"));
        assertEquals(1L, g.getLongValue("targetId"));
        assertEquals(2, g.getIntValue("change"));
        assertEquals(5, g.getIntValue("amount"));
    }

    @Test
    public void createBetsOnAStockAndOnMyOwnFigure() {
        UserDTO me = Session.signIn("庄家二");
        Activity list = school(2);
        list.findViewById(R.id.guess_header_more).performClick();
        Activity create = Screens.follow(list);
        create.findViewById(R.id.next).performClick();
        // Going on before a stock is chosen is refused with a toast.
        assertEquals("请选择股票", ShadowToast.getTextOfLatestToast());
        EditText search = (EditText) create.findViewById(R.id.stock_search_et);
        search.setText("茅台");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) create.findViewById(R.id.stocksearch_list);
        Screens.waitFor(() -> found.getVisibility() == View.VISIBLE);
        click(found, 0);
        create.findViewById(R.id.next).performClick();
        Activity step1 = Screens.follow(create);
        step1.findViewById(R.id.rise_radio).performClick();
        step1.findViewById(R.id.next).performClick();
        JSONObject g = submit(Screens.follow(step1), me);
        assertEquals("stock", g.getString("kind"));
        assertEquals(1L, g.getLongValue("targetId"));

        // The create screen is still open after the stock bet, so it is reused here to switch the
        // target to the member's own figure.
        create.findViewById(R.id.user).performClick();
        create.findViewById(R.id.radio2).performClick();
        ((BetNumericView) create.findViewById(R.id.radio2_value)).setValue("1");
        create.findViewById(R.id.next).performClick();
        // For a user-figure bet, next leads straight to the step 2 screen, which submit expects.
        JSONObject fans = submit(Screens.follow(create), me);
        assertEquals("user", fans.getString("kind"));
        assertEquals(me.getUserID(), fans.getLongValue("targetId"));
        // The radio2 measure is stored as change 2, with the entered value 1 as amount.
        assertEquals(2, fans.getIntValue("change"));
        assertEquals(1, fans.getIntValue("amount"));
        create.findViewById(R.id.radio1).performClick();
        ((BetNumericView) create.findViewById(R.id.radio1_value)).setValue("900000");
        create.findViewById(R.id.next).performClick();
        JSONObject assets = submit(Screens.follow(create), me);
        // The radio1 measure with 900000 is stored as change 1.
        assertEquals(1, assets.getIntValue("change"));

        // each is judged on its own measure when it ends: two fans (粉丝数 > 1), a new member's 1,000,000 (总资产 > 900000)
        for (String fan : new String[]{"粉丝一", "粉丝二"})
            Session.post("data/follow/user", map("userId", String.valueOf(me.getUserID())), Session.register(fan));
        // Setting endTime to 0 puts both bets' end in the past. The edit is made holding the
        // store's monitor, so it does not interleave with code that locks the same store.
        synchronized (AppRunner.server().store()) {
            fans.put("endTime", 0L);
            assets.put("endTime", 0L);
        }
        // This list request is what the test relies on to have the ended bets judged; the asserts
        // then read agreeWon on the same stored objects.
        Session.post("data/guess/list", map(), me);
        assertTrue(fans.getBooleanValue("agreeWon"));
        assertTrue(assets.getBooleanValue("agreeWon"));
    }

    /** From a step 2 screen: preview, submit, and find the new bet in the list it opens; returns it as stored. */
    private static JSONObject submit(Activity step2, UserDTO me) {
        // The title is read before leaving step 2; it is the key for both the list row and the
        // stored guess.
        String title = text(step2, R.id.user_title);
        step2.findViewById(R.id.next).performClick();
        Activity preview = Screens.follow(step2);
        // Confirming on the preview opens the bet list, where the creator's own new bet shows
        // status_yes.
        preview.findViewById(R.id.guess_cathectic_header_more).performClick();
        View row = guessRow(Screens.follow(preview), title);
        assertEquals(View.VISIBLE, row.findViewById(R.id.id_guess_list_status_yes).getVisibility());
        // get throws NoSuchElementException if no stored guess has this title.
        JSONObject g = AppRunner.server().store().guesses().values().stream()
                .filter(x -> x.getString("title").equals(title)).findFirst().get();
        assertEquals(me.getUserID(), g.getLongValue("userId"));
        return g;
    }

    /** The school, opened from the main screen's floating button. */
    private static InvestSchoolFragment openSchool() {
        MainActivity main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.award_test).performClick();
        // Idling lets the fragment transaction commit before frag_content is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (InvestSchoolFragment) main.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    /** Taps a school entry and opens what it starts. */
    private static Activity school(int entry) {
        // Each call opens a fresh MainActivity, so every school entry starts from a new host
        // screen.
        InvestSchoolFragment f = openSchool();
        click((AdapterView<?>) f.getView().findViewById(R.id.gridview), entry);
        return Screens.follow(f.getActivity());
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        // Arguments pair up as key, value. An odd count throws on the last key, and a repeated key
        // keeps its last value. LinkedHashMap keeps the form fields in order.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void click(AdapterView<?> list, int position) {
        // A fresh row view is built for the click, and the position doubles as the id. Idling
        // afterwards lets a started activity or dialog be recorded before the caller checks it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * question_details holds one ViewGroup per option, and the first child of the chosen one is
     * tapped. An index past the last option gives null and then a NullPointerException.
     */
    private static void answer(Activity a, int index) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.question_details)).getChildAt(index)).getChildAt(0).performClick();
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view covers the whole window rather than only the content view.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and a NullPointerException
        // if it is absent.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The bet list's row for a title, once the list has loaded it. */
    private static View guessRow(Activity list, String title) {
        ListView rows = (ListView) list.findViewById(R.id.guess_list);
        // The one-slot array carries the match out of the lambda. Each poll rebuilds every row,
        // since the adapter is null or partly filled until the list loads, and with duplicate
        // titles the last one wins.
        final View[] row = new View[1];
        Screens.waitFor(() -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                View v = rows.getAdapter().getView(i, null, rows);
                if (text(v, R.id.id_guess_list_title).equals(title)) {
                    row[0] = v;
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static JSONObject user(UserDTO u) {
        // Reads the stored record live, so coin counts taken before and after an action differ by
        // what the server changed.
        return AppRunner.server().store().users().get(u.getUserID());
    }
}
