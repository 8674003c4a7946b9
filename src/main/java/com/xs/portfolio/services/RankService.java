/*
 * Provides a single shared service that fetches rank data from the server and delivers parsed
 * results to a caller-supplied Function. Each method builds its parameters through the inherited
 * buildParams and put, sends them with runRequest, and parses a non-empty response with fastjson.
 * An empty response is passed on as null.
 */
package com.xs.portfolio.services;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.xs.portfolio.bean.MasterRandData;
import com.xs.portfolio.bean.RankResData;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.List;
import java.util.Map;

public class RankService extends BaseService {
	
	private static RankService instance = null;

	/**
	 * The instance is created on the first call and the same object is returned on every later
	 * call.
	 */
	public static RankService instance() {
		if(instance == null) instance = new RankService();
		return instance;
	}
	
	public void geyRanksInfo(Activity ctx, final Function<List<MasterRandData>> fun) {
		Map<String, String> params = buildParams(null);
		runRequest(ctx, API_RANKS_INFO, params, new Callback.StringCallback(ctx) {
			protected void success(String response) {
				super.success(response);
				// A null or empty body skips parsing and hands null to fun, so callers must accept
				// a null list.
				if(!TextUtils.isEmpty(response)) {
					List<MasterRandData> list = JSONArray.parseArray(response, MasterRandData.class);
					fun.apply(list);
				} else {
					fun.apply(null);
				}
			}
		});
	}
	
	public void getRankByType(Activity ctx, int type, long currentId, final Function<RankResData> fun) {
		Map<String, String> params = buildParams(null);
		// type and currentId are added on top of the base parameters from buildParams(null).
		put(params, "type", type);
		put(params, "currentId", currentId);
		runRequest(ctx, API_RANK, params, new Callback.StringCallback(ctx) {
			protected void success(String response) {
				super.success(response);
				// As in geyRanksInfo, an empty body yields null instead of a parsed RankResData.
				if(!TextUtils.isEmpty(response)) {
					RankResData data = JSON.parseObject(response, RankResData.class);
					fun.apply(data);
				} else {
					fun.apply(null);
				}
			}
		});
	}


}
