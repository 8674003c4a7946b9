/*
 * Drives the user centre and its screens from a signed-in MainActivity against the test server.
 * Each test checks both what the screens show and what the server's store holds afterwards.
 * Helpers open the user centre, find dialogs and views by predicate or by text, and run activities
 * started for a result, handing their result back through the shadow activity. The pending field
 * carries that request from startedForResult to done. The lottery tests rig the store's random
 * source and call the wheel's surface callbacks by hand, undoing both in finally blocks. Server
 * state is read, and sometimes changed, through the store's user map keyed by user ID.
 */
package com.xs.portfolio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xs.portfolio.adapter.personal.FeedbackAdapter;
import com.xs.portfolio.fragment.UserProfileFragment;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.ui.LotteryActivity;
import com.xs.portfolio.ui.LotterySelfawardActivity;
import com.xs.portfolio.ui.LotterySurfaceView;
import com.xs.portfolio.ui.personal.EditProfileActivity;
import com.xs.portfolio.ui.personal.FeedbackActivity;
import com.xs.portfolio.ui.personal.FeedbackHistoryActivity;
import com.xs.portfolio.util.ImageLoaderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Random;
import java.util.function.Predicate;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.SmsRecord;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre, editing my profile, feedback and the lottery. */
@RunWith(AppRunner.class)
public class PersonalJobsTest {

    /**
     * Set by openUserCentre, and by the feedback test directly. Later clicks and result hand-backs
     * go through it.
     */
    private MainActivity main;
    /**
     * The last request recorded by startedForResult; done answers it, so done must follow the
     * startedForResult call for the same screen.
     */
    private ShadowActivity.IntentForResult pending;

    private static JSONObject stored(UserDTO user) {
        // The user's JSON object in the server store, looked up by user ID; both the assertions
        // and change go through it.
        return AppRunner.server().store().users().get(user.getUserID());
    }

    /** Changes a member's stored data on the server, as it would have changed there. */
    private static void change(UserDTO user, String key, Object value) {
        // Writes while holding the store's monitor, the same lock code that synchronizes on the
        // store would take.
        synchronized (AppRunner.server().store()) {
            stored(user).put(key, value);
        }
    }

    /** MainActivity (its check-in dialog closed), then the side menu's user-profile button. */
    private View openUserCentre() {
        main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A one-slot array, so the lambda below can hand out the dialog it found; a plain local
        // would have to be effectively final.
        Dialog[] checkin = new Dialog[1];
        // The check-in dialog is recognised by its sign_container view. It must be dismissed
        // before the side menu's button is clicked.
        Screens.waitFor(() -> (checkin[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.sign_container) != null).findFirst().orElse(null)) != null);
        checkin[0].dismiss();
        main.findViewById(R.id.btn_user_profile).performClick();
        // The fragment swap happens later, so the test waits until frag_content holds a
        // UserProfileFragment before returning its view.
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frag_content) instanceof UserProfileFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.frag_content).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView list, int position) {
        // Builds a fresh row view from the adapter and clicks it with id 0, so rows can be clicked
        // without the list being laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Runs the activity a screen started for a result and hands its result back. */
    private static void answer(Activity from, ShadowActivity.IntentForResult request, Activity screen) {
        // The screen has already set its result. Finishing it and then delivering that code and
        // intent to the starting activity stands in for the framework's round trip.
        screen.finish();
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The dialog on screen once it is the one wanted (progress dialogs come and go before it). */
    private static AlertDialog dialogWhere(Predicate<AlertDialog> wanted) {
        AlertDialog[] d = new AlertDialog[1];
        // Polls until the latest dialog is an AlertDialog that is showing and passes the
        // predicate, so progress dialogs shown first are skipped.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (d[0] = (AlertDialog) ShadowDialog.getLatestDialog()).isShowing() && wanted.test(d[0]));
        return d[0];
    }

    private static View withText(View root, String text) {
        // Depth-first search in child order that returns the first TextView whose text matches
        // exactly, or null if none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks a row (or a view) of the profile screen, then runs the screen it starts for a result. */
    private Activity startedForResult(Activity from, Runnable click) {
        click.run();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // The click may start the screen asynchronously, so this polls until a request for a
        // result shows up.
        Screens.waitFor(() -> (request[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // Saved for done, which answers this same request after the screen's OK button.
        pending = request[0];
        return Screens.open(request[0].intent);
    }

    /**
     * ImageLoaderUtil keeps its loader in a static, on the request queue of the Application that
     * first asked; under Robolectric each test has its own Application, and a loader left by an
     * earlier test never answers. Drop it so this test's Application makes its own.
     */
    private static void forgetImageLoader() {
        try {
            Field f = ImageLoaderUtil.class.getDeclaredField("imageLoader");
            f.setAccessible(true);
            // Clearing the static makes the next ImageLoaderUtil use build a new loader. A missing
            // field fails the test as an AssertionError.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean clockRuns() {
        // Moves the main looper's clock 100 ms and always returns true, so it can lead an && chain
        // in a waitFor condition and push delayed posts forward on every poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private void done(Activity from, Activity screen, int okButton) {
        // Clicks the screen's confirm button, then hands its result back for the request
        // startedForResult saved.
        screen.findViewById(okButton).performClick();
        answer(from, pending, screen);
    }

    @Test
    public void editedProfileIsSavedToTheServerAndShownWhenReopened() {
        forgetImageLoader();
        UserDTO me = Session.signIn("editor");
        View centre = openUserCentre();
        centre.findViewById(R.id.btn_right_action).performClick();
        // The right action button on the user centre opens the profile editor; rows of its list
        // are reached by position: 0 avatar, 1 name, 2 intro, 3 style, 4 birth date, 5 industry.
        EditProfileActivity edit = (EditProfileActivity) Screens.follow(main);
        ListView rows = edit.findViewById(R.id.list_profile);
        // Row 1 shows the nickname only once the profile has loaded, so the edits below start
        // after that.
        Screens.waitFor(() -> "editor".equals(text(rows.getAdapter().getView(1, null, rows), R.id.edt_detail)));

        // avatar: the default icon, then a picture from the gallery, cropped, shown in its row
        Screens.waitFor(() -> clockRuns() && Screens.showsIcon(edit, R.id.img_thumb, R.drawable.ico_user_avatar));
        clickRow(rows, 0);
        // Item 1 of the avatar dialog leads to a pick request, and returning a media Uri to it
        // leads to a crop request.
        shadowOf(dialogWhere(d -> d.getListView() != null)).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The crop result carries the bitmap in its "data" extra. The wait below checks the
        // thumbnail holds that very bitmap object (==), not just any bitmap.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        Screens.waitFor(() -> clockRuns() && ((ImageView) edit.findViewById(R.id.img_thumb)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_thumb)).getDrawable()).getBitmap() == cropped);

        Activity intro = startedForResult(edit, () -> clickRow(rows, 2));
        ((EditText) intro.findViewById(R.id.edt_content)).setText("长线价值投资者");
        done(edit, intro, R.id.btn_right_action);

        Activity style = startedForResult(edit, () -> clickRow(rows, 3));
        clickRow((ListView) style.findViewById(R.id.list_menu), 1);
        done(edit, style, R.id.btn_right_action);

        clickRow(rows, 4);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: 4 means May, so the saved date is expected as "1990-05-06".
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity industry = startedForResult(edit, () -> clickRow(rows, 5));
        StickyListHeadersListView industries = industry.findViewById(R.id.list_menu);
        // The wrapped list is clicked at position 1 with a null view. Per the assertions below,
        // this is industry id 12, "证券".
        industries.getWrappedList().performItemClick(null, 1, 0);
        done(edit, industry, R.id.btn_right_action);

        // The theme editor has no row index; it is reached through the view whose text is "编辑主题".
        Activity themes = startedForResult(edit, withText(edit.getWindow().getDecorView(), "编辑主题")::performClick);
        Screens.waitFor(() -> withText(themes.findViewById(R.id.select_theme_keywordsflow), "新能源") != null);
        withText(themes.findViewById(R.id.select_theme_keywordsflow), "新能源").performClick();
        withText(themes.getWindow().getDecorView(), "完成").performClick();
        // The theme screen ends through its "完成" view rather than done, so its result is handed
        // back by hand.
        answer(edit, pending, themes);

        edit.findViewById(R.id.btn_right_action).performClick();
        // Saving is asynchronous; the success toast marks the point when the store can be checked.
        Screens.waitFor(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject u = stored(me);
        assertEquals("长线价值投资者", u.getString("intro"));
        assertEquals(1, u.getIntValue("style"));
        assertEquals("1990-05-06", u.getString("birthDate"));
        assertEquals(12L, u.getLongValue("industryId"));
        assertEquals("证券", u.getString("industry"));
        assertEquals("新能源", u.getJSONArray("themes").getJSONObject(0).getString("theme"));
        // Only the prefix is fixed: bucket path, then the user's ID; whatever follows it is not
        // checked.
        assertTrue(u.getString("avatarUrl").startsWith("http://avatar-bucket.example/201/" + me.getUserID() + "/"));

        EditProfileActivity again = (EditProfileActivity) Screens.open(new Intent(main, EditProfileActivity.class));
        ListView shown = again.findViewById(R.id.list_profile);
        // the avatar's load reports (here: fails) through Volley's delayed batch post: let the clock run
        Screens.waitFor(() -> clockRuns() && "长线价值投...".equals(text(shown.getAdapter().getView(2, null, shown), R.id.txv_detail)));
        assertEquals(again.getString(R.string.portfolio_style_value_txt), text(shown.getAdapter().getView(3, null, shown), R.id.txv_detail));
        assertEquals("1990-05-06", text(shown.getAdapter().getView(4, null, shown), R.id.txv_detail));
        assertEquals("证券", text(shown.getAdapter().getView(5, null, shown), R.id.txv_detail));
        // Themes appear in a separate Theme1 view, not in a list row.
        assertEquals("新能源", text(again.getWindow().getDecorView(), R.id.Theme1));
    }

    @Test
    public void feedbackIsStoredAndPagedInTheHistoryNewestFirst() throws Exception {
        UserDTO me = Session.signIn("feedbacker");
        // Ten earlier items ("意见1" to "意见10") are posted straight to the server, so with the new
        // one the history holds 11, more than one page of 10.
        for (int i = 1; i <= 10; i++) {
            HashMap<String, String> earlier = new HashMap<String, String>();
            earlier.put("contact", "me@mail.example");
            earlier.put("content", "意见" + i);
            Session.post("data/feedback/submit", earlier, me);
        }
        main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.btn_feedback).performClick();
        FeedbackActivity feedback = (FeedbackActivity) Screens.follow(main);
        EditText content = feedback.findViewById(R.id.edt_feedback), email = feedback.findViewById(R.id.edt_email);
        View send = feedback.findViewById(R.id.btn_right_action);

        // The empty-content and empty-email checks run before any request, so their toasts can be
        // read at once without waiting.
        send.performClick();
        assertEquals("反馈内容不能为空。", ShadowToast.getTextOfLatestToast());
        content.setText("行情刷新太慢");
        send.performClick();
        assertEquals("邮箱不能为空。", ShadowToast.getTextOfLatestToast());
        int before = AppRunner.server().store().feedback().size();
        email.setText("me@mail.example");
        send.performClick();
        Screens.waitFor(() -> "反馈已收到".equals(ShadowToast.getTextOfLatestToast()));
        // The new entry is at index before, the size just before sending, which assumes the store
        // appends in order.
        JSONObject stored = AppRunner.server().store().feedback().get(before);
        assertEquals("行情刷新太慢", stored.getString("content"));
        assertEquals("me@mail.example", stored.getString("contact"));
        assertEquals(me.getUserID(), stored.getLongValue("userId"));
        // A successful send clears the content field.
        assertEquals("", content.getText().toString());

        feedback.findViewById(R.id.txv_history_feedback).performClick();
        Activity history = Screens.follow(feedback);
        assertTrue(history instanceof FeedbackHistoryActivity);
        PullToRefreshListView list = history.findViewById(R.id.list_feedback);
        FeedbackAdapter rows = (FeedbackAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        // The first page shows 10 items, newest first, so row 0 is the item just sent.
        Screens.waitFor(() -> rows.getCount() == 10);
        assertEquals("行情刷新太慢", text(rows.getView(0, null, list), R.id.txv_title));
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        Screens.pull(list, true);
        Screens.waitFor(() -> rows.getCount() == 11);
        assertEquals("意见1", text(rows.getView(10, null, list), R.id.txv_title));
        // After the 11th item is loaded, pull-from-end is switched off, as nothing remains.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        Screens.pull(list, false);
        Screens.waitFor(() -> rows.getCount() == 10);
        // A refresh from the start loads one page of 10 again and allows pulling from both ends
        // once more.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
    }

    /** The server's next spins land on the award the roll falls in (weights 40 25 15 10 7 3). */
    private static void rigLottery(Integer roll) {
        try {
            Field f = Store.class.getDeclaredField("random");
            f.setAccessible(true);
            // The stub's nextInt ignores its bound and always returns the roll; null puts back a
            // fresh Random. With cumulative weights 40, 65, 80, 90, 97, 100, a roll of 99 falls in
            // the last band (97 to 99), the sixth award.
            f.set(AppRunner.server().store(), roll == null ? new Random() : new Random() {
                @Override
                public int nextInt(int bound) {
                    return roll;
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user centre's lottery link, after the details have brought the coins. */
    private LotteryActivity openLottery(int coins) {
        View centre = openUserCentre();
        // Opening the lottery before the coins have arrived would leave the screen without the
        // right balance.
        Screens.waitFor(() -> String.valueOf(coins).equals(text(centre, R.id.txv_user_coin)));
        centre.findViewById(R.id.user_lottry).performClick();
        LotteryActivity lottery = (LotteryActivity) Screens.follow(main);
        LotterySurfaceView wheel = lottery.findViewById(R.id.id_lottery_view);
        // The shadow's fake holder does not call its callbacks itself, so surfaceCreated is called
        // by hand to start the wheel.
        for (SurfaceHolder.Callback cb : shadowOf(wheel).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(wheel.getHolder());
        return lottery;
    }

    private static void closeWheel(LotteryActivity lottery) {
        LotterySurfaceView wheel = lottery.findViewById(R.id.id_lottery_view);
        for (SurfaceHolder.Callback cb : shadowOf(wheel).getFakeSurfaceHolder().getCallbacks()) cb.surfaceDestroyed(wheel.getHolder());
    }

    /** A finger on the wheel's centre button. */
    private static void tapWheel(LotteryActivity lottery) {
        LotterySurfaceView wheel = lottery.findViewById(R.id.id_lottery_view);
        // c is half the shorter side; a 600×800 wheel gives c = 300 and a touch at (300, 294), 6
        // px above the centre.
        float c = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f;
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; no matching up event follows.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c, c - 6, 0));
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void lotterySpinCostsCoinsLandsOnAnAwardAndIsListedSharedAndInMyAwards() {
        // A static flag that stays set across tests; clearing it makes the wheel ask for a phone
        // number first.
        LotteryActivity.popSetPhoneNumber = false;
        UserDTO other = Session.register("lucky");
        UserDTO me = Session.signIn("spinner");
        LotteryActivity lottery = null;
        rigLottery(99);
        try {
            // Another user spins first with the rigged roll, so the winners list has an entry to
            // check.
            Session.post("data/lottery/execute", new HashMap<String, String>(), other);
            lottery = openLottery(100);
            LotteryActivity l = lottery;
            ListView winners = lottery.findViewById(R.id.id_lottery_results);
            // The winner line is matched on the nickname and the first 3 digits of that user's
            // stored mobile.
            String otherWin = "恭喜lucky[" + stored(other).getString("mobile").substring(0, 3);
            Screens.waitFor(() -> winners.getAdapter() != null && winners.getAdapter().getCount() > 0
                    && winners.getAdapter().getItem(0).toString().startsWith(otherWin));
            assertTrue(winners.getAdapter().getItem(0).toString().endsWith("获得移动电源一个"));
            assertEquals("10积分可以抽奖一次", text(lottery.getWindow().getDecorView(), R.id.id_lottery_score_rule));

            // no phone yet: the wheel asks for one; a wrong code is refused, the sent one is kept
            tapWheel(lottery);
            Screens.waitFor(() -> shown(l, R.id.id_lottery_phonepop));
            String phone = Session.newPhone();
            ((EditText) lottery.findViewById(R.id.id_lottery_phoneget)).setText(phone);
            lottery.findViewById(R.id.id_lottery_phoneverifyget).performClick();
            Screens.waitFor(() -> "发送成功。".equals(ShadowToast.getTextOfLatestToast()));
            String code = SmsRecord.lastCode(phone);
            ((EditText) lottery.findViewById(R.id.id_lottery_phoneverifycontext)).setText(code.equals("000000") ? "111111" : "000000");
            lottery.findViewById(R.id.id_lottery_phoneverifycommit).performClick();
            Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            // The refused code leaves the flag cleared, so the next tap asks for the phone number
            // again.
            assertFalse(LotteryActivity.popSetPhoneNumber);
            tapWheel(lottery);
            Screens.waitFor(() -> shown(l, R.id.id_lottery_phonepop));
            ((EditText) lottery.findViewById(R.id.id_lottery_phoneverifycontext)).setText(code);
            lottery.findViewById(R.id.id_lottery_phoneverifycommit).performClick();
            Screens.waitFor(() -> LotteryActivity.popSetPhoneNumber);
            // The verified number is stored on the server under phoneNumber.
            assertEquals(phone, stored(me).getString("phoneNumber"));

            // the spin: 10 coins, lands on the power bank, which asks to be shared
            tapWheel(lottery);
            // One spin costs 10 coins: 100 becomes 90, both on screen and in the store.
            Screens.waitFor(() -> "90".equals(text(l.getWindow().getDecorView(), R.id.id_lottery_score_content)));
            assertEquals(90, stored(me).getIntValue("coin"));
            LotterySurfaceView wheel = lottery.findViewById(R.id.id_lottery_view);
            Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
            Screens.waitFor(() -> {
                // While the wheel is running, each poll draws one frame and moves the clock 100
                // ms, until the result popup shows.
                if (wheel.getRunStatus()) wheel.draw(canvas);
                return clockRuns() && shown(l, R.id.id_lottery_pop_rl);
            });
            assertEquals("恭喜您获得移动电源一个", text(lottery.getWindow().getDecorView(), R.id.id_lottery_pop_txt));
            assertTrue(shown(lottery, R.id.id_lottery_share_rl));
            int before = OnekeyShare.SHARED.size();
            lottery.findViewById(R.id.id_lottery_share_btn).performClick();
            Screens.waitFor(() -> OnekeyShare.SHARED.size() > before);
            assertTrue(((String) OnekeyShare.SHARED.get(before).get("text")).startsWith("我抽中了移动电源,"));
        } finally {
            // Runs even when an assertion fails, so the rigged random, the wheel and the countdown
            // do not carry over to other tests.
            rigLottery(null);
            if (lottery != null) {
                closeWheel(lottery);
                Screens.endCountdown(lottery);
            }
        }

        // After the popup is cancelled, the user's own records are reached from the lottery
        // screen; one spin gives one award.
        lottery.findViewById(R.id.id_lottery_pop_cansel).performClick();
        lottery.findViewById(R.id.id_lottery_self_records).performClick();
        Activity mine = Screens.follow(lottery);
        assertTrue(mine instanceof LotterySelfawardActivity);
        ListView awards = mine.findViewById(R.id.id_listview_selfrecords);
        Screens.waitFor(() -> awards.getAdapter() != null);
        assertEquals(1, awards.getAdapter().getCount());
        assertEquals("移动电源一个", text(awards.getAdapter().getView(0, null, awards), R.id.id_lottery_self_content));
    }

    @Test
    public void lotteryRefusesASpinWithFewerCoinsThanItCosts() {
        UserDTO me = Session.signIn("poor");
        // The balance and phone number are set on the server before the screen opens, so the phone
        // prompt is skipped and 5 coins is below the cost of 10.
        change(me, "coin", 5);
        change(me, "phoneNumber", Session.newPhone());
        LotteryActivity lottery = openLottery(5);
        try {
            Screens.waitFor(() -> LotteryActivity.popSetPhoneNumber);
            tapWheel(lottery);
            // The refusal comes with no wait condition, so the queued work is let run before the
            // toast is read.
            Screens.settle();
            assertEquals("积分不够，再接再厉", ShadowToast.getTextOfLatestToast());
            assertEquals(5, stored(me).getIntValue("coin"));
            assertEquals("5", text(lottery.getWindow().getDecorView(), R.id.id_lottery_score_content));
        } finally {
            closeWheel(lottery);
        }
    }

    @Test
    public void userCentreShowsCoinsAndNameFromTheServerAndOffersTheNewVersion() {
        UserDTO me = Session.signIn("centre");
        // Values changed only on the server must show up in the user centre, proving it reads them
        // from there.
        change(me, "coin", 345);
        change(me, "nickName", "改过的名字");
        View centre = openUserCentre();
        Screens.waitFor(() -> "345".equals(text(centre, R.id.txv_user_coin)));
        assertEquals("改过的名字", text(centre, R.id.txv_user_name));

        ListView rows = centre.findViewById(R.id.list_menu1);
        // Row 2 is the version row; the dialog it opens is told apart from others by its positive
        // "下载" button.
        assertEquals("不是最新版本", text(rows.getAdapter().getView(2, null, rows), R.id.txv_detail));
        clickRow(rows, 2);
        dialogWhere(d -> "下载".equals(d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] download = new Intent[1];
        // Polls for a started view intent that carries the download URL.
        Screens.waitFor(() -> (download[0] = Screens.nextStarted(main)) != null && Intent.ACTION_VIEW.equals(download[0].getAction()));
        assertEquals("http://www.app-host.example/download/app.apk", download[0].getDataString());
    }

    @Test
    public void inviteCodeComesFromTheServerAndIsSharedToTheChosenPlatform() {
        UserDTO me = Session.signIn("inviter");
        View centre = openUserCentre();
        centre.findViewById(R.id.show_invitation_code).performClick();
        AlertDialog dialog = dialogWhere(d -> d.findViewById(R.id.invite_code) != null);
        String code = stored(me).getString("inviteCode");
        // The code shown in the dialog must equal the one stored for this user.
        assertEquals(code, ((TextView) dialog.findViewById(R.id.invite_code)).getText().toString());

        int before = OnekeyShare.SHARED.size();
        dialog.findViewById(R.id.btn_share_friend_circle).performClick();
        Screens.waitFor(() -> OnekeyShare.SHARED.size() > before);
        // The share record holds the platform chosen in the dialog, plus text and a URL that both
        // carry the code.
        assertEquals(WechatMoments.NAME, OnekeyShare.SHARED.get(before).get("platform"));
        assertTrue(((String) OnekeyShare.SHARED.get(before).get("text")).contains(code));
        assertTrue(((String) OnekeyShare.SHARED.get(before).get("url")).endsWith("?c=" + code));
    }

    @Test
    public void rateUsTextIsSubmittedToTheServer() {
        UserDTO me = Session.signIn("rater");
        View centre = openUserCentre();
        clickRow((ListView) centre.findViewById(R.id.list_menu1), 1);
        // Row 1 starts its editor for a result, read at once without waiting, then run and
        // answered by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity edit = Screens.open(request.intent);
        assertEquals("评价我们", text(edit.getWindow().getDecorView(), R.id.txv_title));
        ((EditText) edit.findViewById(R.id.edt_content)).setText("好用，推荐");
        edit.findViewById(R.id.btn_right_action).performClick();
        answer(main, request, edit);
        // The text lands in the same feedback store as the feedback screen's entries, tagged with
        // this user's ID.
        Screens.waitFor(() -> AppRunner.server().store().feedback().stream()
                .anyMatch(f -> "好用，推荐".equals(f.getString("content")) && f.getLongValue("userId") == me.getUserID()));
    }
}
