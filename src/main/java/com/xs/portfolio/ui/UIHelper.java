/*
 * Static navigation helpers that start activities from a given activity, some of them finishing it
 * afterwards. showHome sends a user to the guide on their first visit and to the main screen after
 * that.
 */
package com.xs.portfolio.ui;

import android.app.Activity;
import android.content.Intent;

import com.xs.portfolio.AppConfig;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.MainActivity;

public class UIHelper {
    public static final String INTENT_EXTRA_KEY_CONTENT = "content";
    public static final String INTENT_EXTRA_KEY_PORTFOLIO_ID = "portfolio_id";

    public static void showHome(Activity activity) {
        long usrId = CommonUtils.getUserId(activity);
        // The first-run flag is stored under the user id as text, e.g. user 42 uses the key "42";
        // it is set to true before the guide opens, so the next call goes to MainActivity.
        if (!AppConfig.getSharedPreferencesBoolean(activity, String.valueOf(usrId))) {
            AppConfig.putSharedPreferencesBoolean(activity, String.valueOf(usrId), true);
            showGuide(activity);
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static void showGuide(Activity activity) {
        Intent intent = new Intent(activity, FocusGuideActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void showActivityWithoutFinish(Activity activity, Class<?> clazz) {
        Intent intent = new Intent(activity, clazz);
        activity.startActivity(intent);
    }

    public static void showActivityWithoutFinish(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void showActivityWithFinish(Activity activity, Class<?> clazz) {
        // Finishing after starting removes the caller from the back stack.
        showActivityWithoutFinish(activity, clazz);
        activity.finish();
    }

    public static void showActivityWithFinish(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }

}
