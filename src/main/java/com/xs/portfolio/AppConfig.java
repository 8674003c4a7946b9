/*
 * Opens one private preferences file named by PREFS_NAME. The boolean helpers reopen it on every
 * call.
 */
package com.xs.portfolio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: session ("uobj", "anonynousDto"), remembered login, guide flags.
 */
public class AppConfig {

	public static final String PREFS_NAME = "app_config";

	public static SharedPreferences getSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getSharedPreferencesBoolean(Context ctx, String key) {
		// A key that was never written reads as false.
		return getSharedPreferences(ctx).getBoolean(key, false);
	}

	public static void putSharedPreferencesBoolean(Context ctx, String key, boolean value) {
		// apply() persists in the background, but reads in this process see the value at once.
		getSharedPreferences(ctx).edit().putBoolean(key, value).apply();
	}
}
