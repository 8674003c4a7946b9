package com.xs.portfolio.util;

import android.content.Context;

import com.xs.portfolio.AppConfig;

/**
 * Remembers per key whether an overlay guide is still to be shown; each shows until its key is
 * set to false.
 */
public class GuideManager {

	private static GuideManager instance;

	public static GuideManager instance() {
		if (instance == null) {
			instance = new GuideManager();
		}
		return instance;
	}

	public boolean needShowSlides(String key, Context ctx) {
		return AppConfig.getSharedPreferences(ctx).getBoolean(key, true);
	}

	public void setSlideGuideStatus(String key, boolean show, Context ctx) {
		AppConfig.getSharedPreferences(ctx).edit().putBoolean(key, show).apply();
	}
}
