/*
 * Publishes, searches and loads entries of the twitter endpoints through runRequest. Replies
 * become a Long id or a TwitterDetail, handed to the caller's Function.
 */
package com.xs.portfolio.services;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.xs.portfolio.bean.TwitterDetail;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.HashMap;
import java.util.Map;

public class TwitterService extends BaseService {

	private static TwitterService instance = null;

	public static TwitterService instance() {
		if (instance == null) {
			instance = new TwitterService();
		}
		return instance;
	}

	public void publish(Activity ctx, Long userId, String content, final Function<Long> fun) {
		String url = API_TWITTER_PUBLISH;
		Map<String, String> params = new HashMap<>();
		put(params, "userId",  userId);
		put(params, "content", content);
		runRequest(ctx, url, params, new Callback.StringCallback(ctx) {
			@Override
			protected void success(String response) {
				super.success(response);
				// The body must be the new entry's id as decimal text, otherwise Long.valueOf
				// throws NumberFormatException.
				fun.apply(Long.valueOf(response));
			}
		});
	}

	public void search(Activity ctx, Long userId, Paginator paginator, Callback<String> callback) {
		String url = API_TWITTER_SEARCH;
		Map<String, String> params = new HashMap<>();
		put(params, "userId", userId);
		put(params, paginator);
		// A null callback is replaced by a plain StringCallback, so the request is still sent with
		// no caller-side handling.
		runRequest(ctx, url, params, (callback == null ? new Callback.StringCallback(ctx) : callback));
	}

	public void detail(Activity ctx, String id, final Function<TwitterDetail> fun) {
		String url = API_TWITTER_DETAIL;
		Map<String, String> params = new HashMap<>();
		params.put("id", id);
		// The detail is requested in html format, and getStringCallback parses the reply.
		params.put("format", "html");
		runRequest(ctx, url, params, getStringCallback(ctx, fun));
	}

	private Callback.StringCallback getStringCallback(Activity ctx, final Function<TwitterDetail> fun) {
		Callback.StringCallback sprintCallBack = new Callback.StringCallback(ctx) {
			@Override
			protected void success(String response) {
				super.success(response);
				// An empty body gives null. Failures are left to the base callback, and fun is not
				// invoked.
				if (TextUtils.isEmpty(response)) {
					fun.apply(null);
				} else {
					TwitterDetail rs = JSON.parseObject(response, TwitterDetail.class);
					fun.apply(rs);
				}
			}
		};
		return sprintCallBack;
	}
}
