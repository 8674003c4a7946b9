package com.xs.portfolio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, in the host (Robolectric): the server stand-in runs on a free 127.0.0.1 port, the
 * manifest's launcher activity opens, its visible texts are printed and its picture is saved.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        Screens.settle();
        System.out.println("== " + cls.getName() + " (server " + AppRunner.server().host() + ")");
        for (String text : Screens.visibleTexts(activity)) {
            System.out.println(text);
        }
        File png = Screens.savePng(activity, "target/start.png");
        System.out.println("== picture: " + png.getAbsolutePath());
    }
}
