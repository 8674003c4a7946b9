/*
 * Drives the app from its launcher intent through the login screen, the guest entry and the focus
 * guide into the main screen. At each step it checks the screen type, the anonymous session and
 * the content fragment. It then builds and tears down a fresh login screen and compares the count
 * of live Volley NetworkDispatcher threads before and after. A screen that leaves dispatcher
 * threads running fails the test.
 */
package com.xs.portfolio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.NetworkDispatcher;

import com.xs.portfolio.fragment.SelectedListFragment;
import com.xs.portfolio.ui.FocusGuideActivity;
import com.xs.portfolio.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts from its manifest to the login screen, and a guest reaches the main screen. */
@RunWith(AppRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginAndGuestReachesTheCuratedList() {
        Context app = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so the screen reached is whichever one the
        // manifest marks as launcher, not one the test names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Screens.open(launch);
        assertTrue(login instanceof LoginActivity);
        assertTrue(Screens.visibleTexts(login).contains("随便看看"));

        login.findViewById(R.id.anonymous_login).performClick();
        Activity guide = Screens.follow(login);
        assertTrue(guide instanceof FocusGuideActivity);
        assertTrue(AuthorityUtil.isAnonymousLogin());
        // A guest session reports user id 0.
        assertEquals(0, CommonUtils.getUserId(guide));

        guide.findViewById(R.id.id_focusguid_back).performClick();
        MainActivity main = (MainActivity) Screens.follow(guide);
        Screens.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frag_content) instanceof SelectedListFragment);

        // a screen opened and closed again leaves no request threads behind
        long dispatchers = dispatchers();
        // setup() runs create, start and resume, and the chained calls run the full teardown. The
        // count is taken after the walkthrough above, so only threads this one screen leaves
        // behind change it.
        Robolectric.buildActivity(LoginActivity.class, launch).setup().pause().stop().destroy();
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        // Thread.getAllStackTraces covers the JVM's threads, and filtering to NetworkDispatcher
        // keeps other threads starting or ending from moving the count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }
}
