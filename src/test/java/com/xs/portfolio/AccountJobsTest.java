package com.xs.portfolio;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.bean.FocusGuideInfo;
import com.xs.portfolio.bean.UserProfileDTO;
import com.xs.portfolio.model.AnonymousUserDTO;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.ui.ActivityForFragment;
import com.xs.portfolio.ui.FocusGuideActivity;
import com.xs.portfolio.ui.LoginActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.SmsRecord;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in (remember me), guest, third-party sign-in, register, follow guide, password, sign out. */
@RunWith(AppRunner.class)
public class AccountJobsTest {

    /**
     * The server's data store, read directly so that assertions compare the app with the server's
     * own user rows and follow entries.
     */
    private static Store store() {
        return AppRunner.server().store();
    }

    /**
     * The preferences the app saves sessions in; the tests read the key "uobj" for a member
     * session and "anonynousDto" for a guest.
     */
    private static SharedPreferences prefs() {
        return AppConfig.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Each call opens a fresh LoginActivity, which sees whatever earlier screens in the same test
     * saved.
     */
    private static Activity openLogin() {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Clicks the visible view showing this text. */
    private static void click(Activity a, String text) {
        // Searches the whole window from its decor view, so a button is found by its label
        // wherever it sits in the layout.
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no view " + text, v != null);
        v.performClick();
    }

    /**
     * Depth-first search that returns the first TextView (Buttons count, being TextViews) whose
     * text equals the label exactly and that has a click listener; a matching label with no
     * listener is passed over, and null comes back when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Polls until the latest toast equals the text; on timeout it rethrows with the toast actually
     * shown, so a failure names the wrong message instead of only reporting a timeout.
     */
    private static void waitToast(String text) {
        try {
            Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Signs in without touching the remember-me box and returns the screen the login screen leads
     * to.
     */
    private static Activity signInOnScreen(String phone, String password) {
        Activity login = openLogin();
        type(login, R.id.login_account, phone);
        type(login, R.id.login_password, password);
        click(login, "登录");
        return Screens.follow(login);
    }

    @Test
    public void signInRemembersTheAccountAndShowsTheGuideOnlyTheFirstTime() {
        // The phone number is not returned by Session.register, so it is read from the user's
        // server row.
        UserDTO u = Session.register("登录甲");
        String phone = store().users().get(u.getUserID()).getString("mobile");
        Activity login = openLogin();
        type(login, R.id.login_account, phone);
        type(login, R.id.login_password, Session.PASSWORD);
        ((CheckBox) login.findViewById(R.id.keeppassword)).setChecked(true);
        click(login, "登录");
        Activity guide = Screens.follow(login);
        // The first sign-in lands on the follow guide; the second sign-in below must go straight
        // to MainActivity.
        assertTrue(guide instanceof FocusGuideActivity);
        assertEquals(u.getUserID(), CommonUtils.getUserId(guide));
        assertTrue(prefs().getString("uobj", "").contains(u.getUserKey()));
        // The installation id reaches the server row some time after sign-in, so it is polled
        // instead of asserted at once.
        Screens.waitFor(() -> store().users().get(u.getUserID()).getString("installationId") != null);

        // A new login screen must be prefilled with the remembered phone and password, and the
        // test signs in by clicking alone.
        Activity again = openLogin();
        assertEquals(phone, ((TextView) again.findViewById(R.id.login_account)).getText().toString());
        assertEquals(Session.PASSWORD, ((TextView) again.findViewById(R.id.login_password)).getText().toString());
        click(again, "登录");
        assertTrue(Screens.follow(again) instanceof MainActivity);
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() {
        UserDTO u = Session.register("登录乙");
        Activity login = openLogin();
        // The checks come in a fixed order: an empty phone is refused first, then an empty
        // password, and only then does the server answer a wrong password; each step expects its
        // own toast.
        click(login, "登录");
        waitToast(login.getString(R.string.login_error_phone_number_empty));
        type(login, R.id.login_account, store().users().get(u.getUserID()).getString("mobile"));
        click(login, "登录");
        waitToast(login.getString(R.string.login_error_password_empty));
        type(login, R.id.login_password, "wrong");
        click(login, "登录");
        waitToast("密码错误");
        // None of the three refusals may start a screen or save a session.
        assertNull(Screens.nextStarted(login));
        assertFalse(prefs().contains("uobj"));
    }

    @Test
    public void guestKeepsTheServersUserAndAuthorityMap() {
        Activity login = openLogin();
        login.findViewById(R.id.anonymous_login).performClick();
        Screens.follow(login);
        // The guest session is stored as JSON, and its id locates the guest's row on the server.
        AnonymousUserDTO dto = JSON.parseObject(prefs().getString("anonynousDto", null), AnonymousUserDTO.class);
        JSONObject guest = store().users().get(dto.getUserID());
        assertTrue(guest.getBooleanValue("anonymous"));
        assertTrue(AuthorityUtil.isAnonymousLogin());
        // Codes 1001 to 1008, eight in all, are compared one by one with the guest row's authz
        // map, so each value the app reports must match the server's.
        for (int code = 1001; code <= 1008; code++)
            assertEquals(guest.getJSONObject("authz").getBooleanValue(String.valueOf(code)), AuthorityUtil.getAuthorityValue(code));

        // The user count is taken first, so a second guest sign-in that created another server row
        // would change it and fail the test.
        int users = store().users().size();
        // Clears the app's authority map to a signed-out state before signing in as a guest again.
        AuthorityUtil.setAuthorityMap(false, new HashMap<Integer, Boolean>());
        Activity again = openLogin();
        again.findViewById(R.id.anonymous_login).performClick();
        Screens.follow(again);
        assertEquals(users, store().users().size());
        assertFalse(AuthorityUtil.getAuthorityValue(1007));
    }

    @Test
    public void thirdPartySignInCreatesTheUserOnceAndKeepsTheSession() {
        Activity login = openLogin();
        // Third-party sign-in needs no typing; the server row records the platform name.
        login.findViewById(R.id.btn_share_weixin).performClick();
        Activity home = Screens.follow(login);
        long id = CommonUtils.getUserId(home);
        JSONObject user = store().users().get(id);
        assertEquals("weixin", user.getString("plat"));
        assertFalse(AuthorityUtil.isAnonymousLogin());
        assertTrue(prefs().getString("uobj", "").contains(user.getString("userKey")));

        // Signing in again through the same platform must reach MainActivity with the same user
        // id, so no second account is created.
        Activity again = openLogin();
        again.findViewById(R.id.btn_share_weixin).performClick();
        assertTrue(Screens.follow(again) instanceof MainActivity);
        assertEquals(id, CommonUtils.getUserId(again));
    }

    /** Opens the register screen from login and asks a code for a new phone. */
    private static Activity registerScreen(String phone) {
        // Waits for the send-success toast, so a code has been sent to the phone before the caller
        // reads it.
        Activity login = openLogin();
        login.findViewById(R.id.btn_register).performClick();
        Activity reg = Screens.follow(login);
        type(reg, R.id.register_account, phone);
        reg.findViewById(R.id.reg_get_mobile_code).performClick();
        waitToast("发送成功。");
        return reg;
    }

    @Test
    public void guestRegistersWithTheSmsCodeAndAnInviteCodeThenSignsIn() {
        // Starts as a guest and waits only until a screen is started, so that registering below
        // must end the guest state.
        Activity asGuest = openLogin();
        asGuest.findViewById(R.id.anonymous_login).performClick();
        Screens.waitFor(() -> Screens.nextStarted(asGuest) != null);
        UserDTO inviter = Session.register("邀请人");
        JSONObject inviterRow = store().users().get(inviter.getUserID());
        // The inviter's row object is read again at the end, so the store must update it in place;
        // an inviter holding 100 coins must hold 120 afterwards.
        int coins = inviterRow.getIntValue("coin");
        String phone = Session.newPhone();
        // Registers the Inbox provider under the authority "sms", so the app can read the code
        // from the inbox.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Activity reg = registerScreen(phone);
        TextView code = (TextView) reg.findViewById(R.id.reg_vail_code);
        // The code field must come to equal the last code the server sent to this phone, without
        // the test typing it.
        Screens.waitFor(() -> code.getText().toString().equals(SmsRecord.lastCode(phone)));
        type(reg, R.id.register_password, "pass123");
        type(reg, R.id.register_nick_name, "新人");
        type(reg, R.id.invitation_code, inviterRow.getString("inviteCode"));
        click(reg, "注册");
        Activity guide = Screens.follow(reg);
        assertTrue(guide instanceof FocusGuideActivity);
        JSONObject user = store().userByMobile(phone);
        assertEquals("新人", user.getString("nickName"));
        assertEquals(inviter.getUserID(), user.getLongValue("invitedBy"));
        // The inviter earns exactly 20 coins for the invitation.
        assertEquals(coins + 20, inviterRow.getIntValue("coin"));
        assertEquals(user.getLongValue("id"), CommonUtils.getUserId(guide));
        assertFalse(AuthorityUtil.isAnonymousLogin());
        assertTrue(prefs().getString("uobj", "").contains(user.getString("userKey")));

        // The new account must sign in with the password chosen at registration.
        assertTrue(signInOnScreen(phone, "pass123") instanceof MainActivity);
        // Ends the countdown that the register screen started when the code was requested.
        Screens.endCountdown(reg);
    }

    @Test
    public void registerNeedsTheCodeAndRefusesAWrongOne() {
        String phone = Session.newPhone();
        Activity reg = registerScreen(phone);
        type(reg, R.id.register_password, "pass123");
        type(reg, R.id.register_nick_name, "新人");
        // With the code field empty, registration is refused before anything else is checked.
        click(reg, "注册");
        waitToast("验证码不能为空!");
        // Chooses a code that differs from the one sent: if the last code is "000000", "111111" is
        // typed instead.
        type(reg, R.id.reg_vail_code, "000000".equals(SmsRecord.lastCode(phone)) ? "111111" : "000000");
        click(reg, "注册");
        waitToast("验证码错误");
        // A refused code must leave no user with this phone on the server.
        assertNull(store().userByMobile(phone));
        Screens.endCountdown(reg);
    }

    /** A signed-in member's user centre, reached from the side menu. */
    private static MainActivity userCentre() {
        // Taps the profile button and waits until the sign-out button exists in the layout, which
        // marks the user centre as shown.
        MainActivity main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.btn_user_profile).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.btn_signout) != null);
        return main;
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatSignsIn() {
        UserDTO u = Session.signIn("改密");
        String phone = store().users().get(u.getUserID()).getString("mobile");
        MainActivity main = userCentre();
        ListView rows = (ListView) main.findViewById(R.id.list_menu1);
        // The first row of the second menu list opens the change-password screen.
        rows.performItemClick(null, 0, 0);
        Activity change = Screens.follow(main);
        // The checks come in a fixed order: mismatched new passwords are refused first, then a
        // wrong old password, and only then does the change succeed.
        type(change, R.id.edt_old_pwd, "wrong");
        type(change, R.id.edt_new_pwd, "newpass1");
        type(change, R.id.edt_confirm_pwd, "newpass2");
        change.findViewById(R.id.btn_submit).performClick();
        waitToast("两次输入的密码不相同!");
        type(change, R.id.edt_confirm_pwd, "newpass1");
        change.findViewById(R.id.btn_submit).performClick();
        waitToast("原密码错误");
        type(change, R.id.edt_old_pwd, Session.PASSWORD);
        change.findViewById(R.id.btn_submit).performClick();
        waitToast("密码修改成功!");
        // Advances the main looper's clock by 500 ms; only after that must the change screen be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(change.isFinishing());

        Activity login = openLogin();
        type(login, R.id.login_account, phone);
        type(login, R.id.login_password, Session.PASSWORD);
        click(login, "登录");
        // After the change the old password is refused, and only the new one signs in.
        waitToast("密码错误");
        assertTrue(signInOnScreen(phone, "newpass1") instanceof MainActivity);
    }

    @Test
    public void signOutReturnsToLoginWithTheSavedSessionGone() {
        UserDTO u = Session.signIn("退出");
        // Request parameters for the user-details call, reused with the old key and then with the
        // new one.
        Map<String, String> mine = new HashMap<String, String>();
        mine.put("userId", String.valueOf(u.getUserID()));
        MainActivity main = userCentre();
        main.findViewById(R.id.btn_signout).performClick();
        assertTrue(Screens.follow(main) instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertFalse(prefs().contains("uobj"));
        // After sign-out the app's user id reads 0.
        assertEquals(0, CommonUtils.getUserId(main));
        // the server refuses the signed-out key; signing in again gives one that works
        try {
            // Session.post is expected to throw an AssertionError that carries the server's
            // authentication-failure text; if it returns instead, the IllegalStateException is not
            // caught by this handler and fails the test.
            Session.post("data/user/details", mine, u);
            throw new IllegalStateException("the signed-out key still works");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("身份验证失败"));
        }
        signInOnScreen(store().users().get(u.getUserID()).getString("mobile"), Session.PASSWORD);
        // The session saved by signing in again belongs to the same user but must carry a key that
        // the server accepts.
        UserDTO again = JSON.parseObject(prefs().getString("uobj", null), UserDTO.class);
        assertEquals(u.getUserID(), again.getUserID());
        assertEquals("退出", JSONObject.parseObject(Session.post("data/user/details", mine, again)).getString("userName"));
    }

    /** The address book holds one number. */
    public static class AddressBook extends ContentProvider {
        /**
         * Static because the provider instance is created by Robolectric; the test sets the number
         * before registering the provider.
         */
        static String number;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Returns one row with one column, the stored number, whatever the query asks for.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{number});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The phone's SMS inbox: keeps the last message delivered. */
    public static class Inbox extends AddressBook {
        static String body;

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"body"});
            c.addRow(new Object[]{body});
            return c;
        }
        public Uri insert(Uri uri, ContentValues v) {
            // Each insert replaces the single stored body, so query returns only the last message
            // delivered.
            body = v.getAsString("body");
            return uri;
        }
    }

    /** Waits for the grid's first cell, taps it (by the view with this id) and gives its item. */
    private static Object pickFirst(GridView grid, int id) {
        // Taps the view with the given id inside the first cell, and returns adapter item 0 on the
        // assumption that child 0 shows position 0, which holds while the grid is at its top.
        Screens.waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(id).performClick();
        return grid.getAdapter().getItem(0);
    }

    @Test
    public void followGuideFollowsWhatIsPickedAtEachStep() {
        long me = Session.signIn("向导").getUserID();
        UserDTO friend = Session.register("通讯录好友");
        // The address book holds the friend's phone, so the contacts step can find and follow the
        // friend.
        AddressBook.number = store().users().get(friend.getUserID()).getString("mobile");
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Activity guide = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FocusGuideActivity.class));
        GridView grid = (GridView) guide.findViewById(R.id.id_focusguid_gridview);
        View next = guide.findViewById(R.id.id_focusguid_nextstep);

        long portfolio = ((FocusGuideInfo) pickFirst(grid, R.id.id_focusguid_gridimg)).getId();
        next.performClick();
        // Follow entries are strings of the form "kind:follower:target", here "pfolio" with the
        // picked portfolio's id.
        Screens.waitFor(() -> store().follows().contains("pfolio:" + me + ":" + portfolio));

        ViewGroup cloud = (ViewGroup) guide.findViewById(R.id.select_theme_keywordsflow);
        Screens.waitFor(() -> cloud.getChildCount() > 0);
        // Settles the layout before reading the keyword cloud's first child.
        Screens.settle();
        TextView word = (TextView) cloud.getChildAt(0);
        word.performClick();
        next.performClick();
        waitToast("主题保存成功!");
        // The chosen keyword must appear in the user's themes array on the server.
        assertTrue(store().users().get(me).getJSONArray("themes").toString().contains(word.getText().toString()));

        GridView masters = (GridView) guide.findViewById(R.id.gridview);
        long master = ((UserProfileDTO) pickFirst(masters, R.id.photo)).getUserId();
        next.performClick();
        Screens.waitFor(() -> store().follows().contains("user:" + me + ":" + master));

        // The stock step reuses the same grid view that the portfolio step filled.
        long stock = ((FocusGuideInfo) pickFirst(grid, R.id.id_focusguid_gridimg)).getId();
        next.performClick();
        Screens.waitFor(() -> store().follows().contains("stock:" + me + ":" + stock));
        // After the stock step the guide starts the contacts screen and finishes itself.
        Intent contactsIntent = Screens.nextStarted(guide);
        assertTrue(guide.isFinishing());

        // The contacts screen is built by hand from the intent the guide started.
        ActivityController<ActivityForFragment> contacts = Robolectric.buildActivity(ActivityForFragment.class, contactsIntent).setup();
        pickFirst((GridView) contacts.get().findViewById(R.id.gridview), R.id.photo);
        contacts.get().findViewById(R.id.go_main).performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(contacts.get()).getComponent().getClassName());
        contacts.pause().stop().destroy();
        // The friend's follow is polled for only after the contacts screen has been torn down.
        Screens.waitFor(() -> store().follows().contains("user:" + me + ":" + friend.getUserID()));
    }

    @Test
    public void followGuideWithNothingPickedFollowsNothingAndStillCloses() {
        long me = Session.signIn("只看看").getUserID();
        Activity guide = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FocusGuideActivity.class));
        Screens.settle();
        // Four next-step clicks with nothing picked, idling the main looper after each so every
        // step completes before the next click.
        for (int step = 0; step < 4; step++) {
            guide.findViewById(R.id.id_focusguid_nextstep).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ActivityForFragment.class.getName(), Screens.nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
        Screens.settle();
        // No follow entry of any kind may carry this user's id as the follower or the target.
        assertFalse(store().follows().stream().anyMatch(f -> f.contains(":" + me + ":")));
    }
}
