package com.xs.portfolio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.PushService;
import com.xs.portfolio.bean.UserDetails;
import com.xs.portfolio.fragment.HomeFragment;
import com.xs.portfolio.fragment.InvestSchoolFragment;
import com.xs.portfolio.fragment.MasterGridFragment;
import com.xs.portfolio.fragment.MyPortfolioFragment;
import com.xs.portfolio.fragment.SelectedListFragment;
import com.xs.portfolio.fragment.UserProfileFragment;
import com.xs.portfolio.fragment.WantedHomeFragment;
import com.xs.portfolio.model.AnonymousUserDTO;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.NoticeCenterActivity;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's side menu and header, daily check-in, routes into it, notices. */
@RunWith(AppRunner.class)
public class MainJobsTest {

    /** MainActivity as UIHelper.showHome starts it. */
    private static ActivityController<MainActivity> main() {
        // Runs the new activity through setup, so each call yields a new, resumed MainActivity.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    /** The one section fragment on screen. */
    private static Fragment section(MainActivity main) {
        // Returns null while no section is added and visible, which keeps assertSection polling; a
        // second visible section fails at once.
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getId() == R.id.frag_content && f.isAdded() && !f.isHidden()) {
                assertNull("two sections shown", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void assertSection(MainActivity main, Class<?> expected) {
        Screens.waitFor(() -> expected.isInstance(section(main)));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickRow(MainActivity main, int row) {
        // Waits until the menu's rows are laid out, then clicks one by position with the row's own
        // view and an id of 0.
        ListView list = (ListView) main.findViewById(R.id.list_menu);
        Screens.waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(row), row, 0);
    }

    /** The check-in dialog a newly opened MainActivity shows (not the earlier one). */
    private static Dialog checkinDialog(Dialog earlier) {
        // A one-element array holds the dialog because the lambda cannot assign a local; it must
        // differ from the earlier dialog and contain the sign-in container.
        Dialog[] d = new Dialog[1];
        Screens.waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0] != earlier
                && d[0].findViewById(R.id.sign_container) != null);
        return d[0];
    }

    @Test
    public void menuOpensClosesAndSwitchesSectionsUnderTheServersHeader() {
        UserDTO me = Session.signIn("菜单甲");
        // The coin count is set on the server row before the activity is built, so the header's 37
        // can only come from the server.
        AppRunner.server().store().users().get(me.getUserID()).put("coin", 37);
        MainActivity main = main().get();
        // The parent of the menu list is the menu panel, whose visibility shows whether the side
        // menu is open (GONE while closed).
        View menu = ((android.view.ViewGroup) main.findViewById(R.id.list_menu).getParent());
        UserDetails details = JSON.parseObject(Session.post("data/user/details",
                Collections.singletonMap("userId", String.valueOf(me.getUserID())), me), UserDetails.class);
        Screens.waitFor(() -> "37".equals(text(main, R.id.fans_number)));
        assertEquals("菜单甲", text(main, R.id.user_name_text));
        // The asset figure is shown with no decimals; DecimalFormat("#") rounds half-even, so
        // 1234.6 shows as "1235".
        assertEquals(new DecimalFormat("#").format(details.getAsset()), text(main, R.id.followers_number));
        assertSection(main, SelectedListFragment.class);
        assertEquals(View.GONE, menu.getVisibility());

        main.findViewById(R.id.btn_goback).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        Screens.settle();
        assertTrue(Screens.visibleTexts(main).containsAll(Arrays.asList("首页", "我的组合", "达人榜", "求票区")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_close_menu).getVisibility());
        main.findViewById(R.id.btn_close_menu).performClick();
        assertEquals(View.GONE, menu.getVisibility());

        // The array index is the row's position in the menu; picking any row must close the menu
        // and show that row's section.
        Class<?>[] rows = {HomeFragment.class, MyPortfolioFragment.class, MasterGridFragment.class,
                SelectedListFragment.class, WantedHomeFragment.class, InvestSchoolFragment.class};
        for (int row = 0; row < rows.length; row++) {
            main.findViewById(R.id.btn_goback).performClick();
            clickRow(main, row);
            assertEquals(View.GONE, menu.getVisibility());
            assertSection(main, rows[row]);
        }
        main.findViewById(R.id.btn_goback).performClick();
        main.findViewById(R.id.btn_user_profile).performClick();
        // The profile button also closes the menu.
        assertEquals(View.GONE, menu.getVisibility());
        assertSection(main, UserProfileFragment.class);
        main.findViewById(R.id.award_test).performClick();
        assertSection(main, InvestSchoolFragment.class);
    }

    @Test
    public void guestsAndSignedOutUsersAreKeptFromMemberSections() {
        // The guest is created through the server and set straight into AppContext and
        // AuthorityUtil, without going through the login screen.
        AnonymousUserDTO guest = JSON.parseObject(Session.post("data/user/anonymous", new HashMap<String, String>(), null), AnonymousUserDTO.class);
        AppContext.getInstance().setmAnonymousUserDTO(guest);
        AuthorityUtil.setAuthorityMap(true, guest.getAuthz());
        MainActivity main = main().get();
        assertEquals("匿名登录", text(main, R.id.user_name_text));
        main.findViewById(R.id.btn_goback).performClick();
        // Row 1 is refused for a guest with a toast: the section stays the same and no screen is
        // started.
        clickRow(main, 1);
        assertEquals("游客无此权限，请注册登录后使用", ShadowToast.getTextOfLatestToast());
        assertSection(main, SelectedListFragment.class);
        assertNull(Screens.nextStarted(main));
        main.findViewById(R.id.btn_user_profile).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());

        // An empty map that is not anonymous stands for a signed-out user, whom row 1 sends to the
        // login screen.
        AuthorityUtil.setAuthorityMap(false, new HashMap<Integer, Boolean>());
        MainActivity signedOut = main().get();
        signedOut.findViewById(R.id.btn_goback).performClick();
        clickRow(signedOut, 1);
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(signedOut).getComponent().getClassName());
        assertTrue(signedOut.isFinishing());
    }

    @Test
    public void userDetailsReachTheMenuHeaderInACommaDecimalLocale() {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma; the header must still show the server's
        // 41, and the finally block restores the locale so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            UserDTO me = Session.signIn("逗号己");
            AppRunner.server().store().users().get(me.getUserID()).put("coin", 41);
            MainActivity main = main().get();
            Screens.waitFor(() -> "41".equals(text(main, R.id.fans_number)));
            assertEquals("逗号己", text(main, R.id.user_name_text));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void dailyCheckInAddsCoinsOnceADay() {
        UserDTO me = Session.signIn("签到乙");
        JSONObject stored = AppRunner.server().store().users().get(me.getUserID());
        // The count before check-in; each MainActivity shows its own check-in dialog, and the
        // second one stays open and stale.
        int before = stored.getIntValue("coin");
        MainActivity main = main().get();
        Dialog dialog = checkinDialog(null);
        MainActivity stale = main().get();
        Dialog staleDialog = checkinDialog(dialog);
        Screens.waitFor(() -> String.valueOf(before).equals(text(main, R.id.fans_number)));
        assertEquals("签到", ((TextView) dialog.findViewById(R.id.sign)).getText().toString());
        assertEquals("每日签到可获得5金币", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        dialog.findViewById(R.id.sign_container).performClick();
        // One check-in adds 5 coins both on screen and on the server: 100 becomes 105.
        Screens.waitFor(() -> String.valueOf(before + 5).equals(text(main, R.id.fans_number)));
        assertEquals(before + 5, stored.getIntValue("coin"));
        assertEquals("已签到", ((TextView) dialog.findViewById(R.id.sign)).getText().toString());
        assertEquals("签到成功，获得5金币", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        // a dialog opened before the check-in tries again: the server refuses, nothing is added
        staleDialog.findViewById(R.id.sign_container).performClick();
        // The stale dialog's attempt is refused by the server, so neither the server's count nor
        // the stale screen's header changes.
        Screens.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 5, stored.getIntValue("coin"));
        assertEquals(String.valueOf(before), text(stale, R.id.fans_number));

        main().get();
        // A third MainActivity opened after the check-in shows the dialog already marked as signed
        // in, with its container not clickable and the coin badge hidden.
        Dialog again = checkinDialog(staleDialog);
        assertEquals("已签到", ((TextView) again.findViewById(R.id.sign)).getText().toString());
        assertFalse(again.findViewById(R.id.sign_container).isClickable());
        assertEquals(View.GONE, again.findViewById(R.id.addcoin).getVisibility());
    }

    @Test
    public void pushesAndRoutesLandWhereTheirNamesSay() {
        Session.signIn("路由丙");
        ActivityController<MainActivity> c = main();
        MainActivity main = c.get();
        // The activity registered for the "private" channel is used as the push intent's target.
        Class<? extends Activity> pushTarget = PushService.CHANNELS.get("private");
        MainActivity cold = Robolectric.buildActivity(MainActivity.class, new Intent(main, pushTarget)
                .putExtra("from", "push").putExtra("portfolio_id", 12L)).setup().get();
        assertEquals(PortFolioDetailsActivity.class.getName(), Screens.nextStarted(cold).getComponent().getClassName());
        Intent push = new Intent(main, pushTarget).putExtra("from", "push").putExtra("url", "http://www.app-host.example/n");
        // Which screen a push opens depends on its extras: a url opens WebActivity with that url,
        // a portfolio_id opens the portfolio details, and neither opens the notice centre.
        c.newIntent(push);
        Intent started = Screens.nextStarted(main);
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.app-host.example/n", started.getStringExtra("url"));
        c.newIntent(new Intent(main, pushTarget).putExtra("from", "push").putExtra("portfolio_id", 12L));
        started = Screens.nextStarted(main);
        assertEquals(PortFolioDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(12L, started.getLongExtra("portfolio_id", 0));
        c.newIntent(new Intent(main, pushTarget).putExtra("from", "push"));
        assertEquals(NoticeCenterActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());

        // Route extras delivered as new intents: fragment_index 1 selects MyPortfolioFragment, and
        // startWantedHome selects WantedHomeFragment.
        c.newIntent(new Intent(main, MainActivity.class).putExtra("fragment_index", 1));
        assertSection(main, MyPortfolioFragment.class);
        c.newIntent(new Intent(main, MainActivity.class).putExtra("startWantedHome", true));
        assertSection(main, WantedHomeFragment.class);
    }

    @Test
    public void savedProfileReturnsToTheRefreshedUserProfile() {
        UserDTO me = Session.signIn("资料丁");
        ActivityController<MainActivity> c = main();
        MainActivity main = c.get();
        main.findViewById(R.id.btn_user_profile).performClick();
        assertSection(main, UserProfileFragment.class);
        // EditProfileActivity's save: the server's profile and the app's DTO get the new name
        HashMap<String, String> profile = new HashMap<String, String>();
        profile.put("userId", String.valueOf(me.getUserID()));
        profile.put("nickName", "资料丁改");
        Session.post("data/user/profile", profile, me);
        AppContext.getInstance().getmUserDTO().setNickName("资料丁改");
        c.newIntent(new Intent(main, MainActivity.class).putExtra("startUserProfile", true).putExtra("refresh", true));
        assertSection(main, UserProfileFragment.class);
        // Both the profile section and the menu header must show the new name once the refresh has
        // run.
        Screens.waitFor(() -> "资料丁改".equals(((TextView) section(main).getView().findViewById(R.id.txv_user_name)).getText().toString()));
        assertEquals("资料丁改", text(main, R.id.user_name_text));
    }

    @Test
    public void noticeCenterPagesInNoticesThatOpenInWebActivity() {
        Session.signIn("通知戊");
        MainActivity main = main().get();
        main.findViewById(R.id.btn_message_center).performClick();
        NoticeCenterActivity notices = (NoticeCenterActivity) Screens.follow(main);
        Screens.waitFor(() -> Screens.visibleTexts(notices).contains("系统升级公告"));
        assertTrue(Screens.visibleTexts(notices).contains("本周六凌晨系统升级，期间暂停服务两小时。"));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) notices.findViewById(R.id.list_notice)).getRefreshableView();
        // Position 0 is the pull header, so clicking position 1 opens the first seeded notice.
        assertEquals(3 + 2, list.getAdapter().getCount()); // the seed's 3 notices on page 1, with the pull header and footer
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent web = Screens.nextStarted(notices);
        assertEquals("http://www.app-host.example/notice/1", web.getStringExtra("url"));
        assertEquals("系统升级公告", web.getStringExtra("name"));
        // The started intent is opened for real: the page must show the notice's name, and its web
        // view must have loaded the notice's url.
        Activity page = Screens.open(web);
        assertTrue(page instanceof WebActivity);
        assertTrue(Screens.visibleTexts(page).contains("系统升级公告"));
        assertEquals("http://www.app-host.example/notice/1",
                shadowOf((WebView) page.findViewById(R.id.web_major)).getLastLoadedUrl());
    }
}
