/*
 * Loads theme lists a page at a time for a symbol, creates themes, and opens the theme picker.
 * search and category both put the symbol and Paginator into the parameters. They rely on
 * ListCallback, which parses an id and theme name per item before calling refresh. open chains a
 * search with starting SelectThemeActivity.
 */
package com.xs.portfolio.services;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.persistence.Constant;
import com.xs.portfolio.ui.SelectThemeActivity;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeService extends BaseService {

	private static ThemeService instance = null;

	public static ThemeService instance() {
		if (instance == null) {
			instance = new ThemeService();
		}
		return instance;
	}

	public void open(final Activity ctx) {
		// A fresh Paginator requests the first page with no symbol. The same object is put into
		// the intent beside the results.
		final Paginator paginator = new Paginator();
		search(ctx, null, paginator, new ListCallback(ctx, paginator) {

			@Override
			public void refresh(ArrayList<ThemeDTO> rs) {
				Intent intent = new Intent(ctx, SelectThemeActivity.class);
				intent.putExtra("data", rs);
				intent.putExtra("paginator", paginator);
				ctx.startActivity(intent);
			}
		});
	}

	public void search(Activity ctx, String symbol, Paginator paginator, ListCallback callback) {
		String url = Constant.API_THEME_SEARCH;
		Map<String, String> params = new HashMap<>();
		put(params, "symbol", symbol);
		put(params, paginator);
		runRequest(ctx, url, params, callback);
	}

	public void create(Activity ctx, String name, final Function<Integer> fun) {
		Map<String, String> params = new HashMap<>();
		put(params, "theme", name);
		runRequest(ctx, API_THEME_CREATE, params, new Callback<String>(ctx, String.class) {

			@Override
			protected void success(String response) {
				// The body must be the new theme's id as decimal text. A failed request does not
				// invoke fun.
				fun.apply(Integer.parseInt(response));
			}
		});
	}

	public void category(Activity ctx, String symbol, Paginator paginator, final Function<List<ThemeDTO>> fun) {
		Map<String, String> params = new HashMap<>();
		put(params, "symbol", symbol);
		put(params, paginator);
		runRequest(ctx, API_THEME_CATEGORY, params, new ListCallback(ctx, paginator) {

			@Override
			public void refresh(ArrayList<ThemeDTO> rs) {
				fun.apply(rs);
			}
		});

	}

	public static abstract class ListCallback extends Callback<String> {
		protected Paginator paginator;

		public ListCallback(Activity ctx, Paginator paginator) {
			super(ctx, String.class);
			this.paginator = paginator;
		}

		@Override
		protected void success(String response) {

			ArrayList<ThemeDTO> rs = new ArrayList<>();
			// Parse failures are swallowed. refresh still receives the items parsed before the
			// failure, or an empty list.
			try {
				JSONArray arr = JSON.parseArray(response);
				JSONObject obj = null;
				for (int i = 0; i < arr.size(); i++) {
					obj = arr.getJSONObject(i);
					ThemeDTO dto = new ThemeDTO();
					dto.setId(obj.getInteger("id"));
					dto.setTheme(obj.getString("theme"));
					rs.add(dto);
				}
			} catch (Exception e) {
			}

			refresh(rs);
		}

		public abstract void refresh(ArrayList<ThemeDTO> items);
	}
}
