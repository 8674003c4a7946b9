/*
 * Fetches a paged list of notices and turns the reply's "records" array into JSON objects for a
 * callback that also carries a paginator. getList sends the page index and size through the shared
 * request runner. ListCallback.success unpacks the reply and passes the list, with the paginator,
 * to the subclass's onDataArrived.
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.web.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NoticeService  extends BaseService {
	
	private static NoticeService instance = null;
	
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static NoticeService instance () {
		if (instance == null) instance = new NoticeService();
		return instance;
	}
	
	public NoticeService() { }
	
	public void getList(BaseActivity ctx, Integer start, Integer limit, Callback<String> callback) {
		Map<String, String> params = new HashMap<String, String>();
		put(params, "pageIndex", start);
		put(params, "pageSize", limit);
		runRequest(ctx, API_NOTICE_LIST, params, callback);
	}

	public static abstract class ListCallback extends Callback<String> {

		/**
		 * Passed unchanged to onDataArrived, so subclasses can update paging state along with the
		 * data.
		 */
		protected Paginator paginator;
		
		public ListCallback(Activity ctx, Paginator paginator) {
			super(ctx, String.class);
			this.paginator = paginator;
		}
		
		@Override
		protected void success(String response) {
			ArrayList<JSONObject> rs = new ArrayList<JSONObject>();
			try {
				JSONObject json = JSON.parseObject(response);
				JSONArray arr = json.getJSONArray("records");
				for (int i = 0; i < arr.size(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					rs.add(obj);
				}
			} catch (Exception e) { } // a malformed response yields the records collected so far
			// This runs even after a parse failure, so each successful reply reaches onDataArrived
			// exactly once.
			onDataArrived(rs, paginator);
		}
		
		public abstract void onDataArrived(ArrayList<JSONObject> list, Paginator paginator);
	}
}
