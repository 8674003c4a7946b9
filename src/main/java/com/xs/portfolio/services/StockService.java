/*
 * Fetches stock-related lists from the backend and turns the JSON array replies into bean lists
 * for caller-supplied callbacks. The shared instance builds a parameter map and sends it through
 * runRequest from BaseService. The callback's success then parses the body and calls the
 * subclass's refresh. Portfolio lists use PortfoliosListCallback, which picks one of three bean
 * types from its generic argument and fills type-specific fields in ext. Stock search and
 * recent-stock lists use ListCallback.
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.bean.CurrentPortfilio;
import com.xs.portfolio.bean.MasterData;
import com.xs.portfolio.bean.MyPortfolio;
import com.xs.portfolio.bean.PortFolioBase;
import com.xs.portfolio.bean.StockSeachResult;
import com.xs.portfolio.persistence.Constant;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Callback;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockService extends BaseService {

	private static StockService instance = null;

	private static Integer size = 20;

	/**
	 * Created on the first call and reused by every later call.
	 */
	public static StockService instance() {
		if (instance == null) {
			instance = new StockService();
		}
		return instance;
	}

	/**
	 * Requests one page of portfolios with the fixed size of 20 and the caller's start. The
	 * callback's own start should match, because MasterData ranks are numbered from it.
	 */
	public void portfolios(Activity ctx, String code, Integer start, PortfoliosListCallback<CurrentPortfilio> callback) {
		String url = Constant.API_STOCK_PORTFOLIOS;
		Map<String, String> params = new HashMap<>();
		put(params, "size", size);
		put(params, "start", start);
		put(params, "code", code);
		runRequest(ctx, url, params, callback);
	}

	public void search(Activity ctx, String symbol, ListCallback callback) {
		// A blank symbol skips the network call and hands the callback an empty list at once.
		if (StringUtils.isBlank(symbol)) {
			callback.refresh(new ArrayList<StockSeachResult>());
		} else {
			Map<String, String> params = new HashMap<>();
			put(params, "symbol", symbol);
			runRequest(ctx, API_STOCK_SEARCH, params, callback);
		}
	}

	public static abstract class PortfoliosListCallback<V extends PortFolioBase> extends Callback<String> {
		private Integer start = null;

		private Class<V> clz;

		/**
		 * getGenericSuperclass must be a parameterized type that names V directly. Instances
		 * therefore have to be subclasses with a concrete argument, such as new
		 * PortfoliosListCallback<MasterData>(ctx, 0) {...}; otherwise the cast throws
		 * ClassCastException.
		 */
		@SuppressWarnings("unchecked")
		public PortfoliosListCallback(Activity ctx, Integer start) {
			super(ctx, String.class);
			// Concrete item type taken from the subclass's generic argument
			clz = (Class<V>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			this.start = start;
		}

		@Override
		protected void success(String response) {
			// A null body leaves refresh uncalled.
			if (response != null) {
				ArrayList<V> rs = new ArrayList<>();
				JSONArray arr = JSON.parseArray(response);
				V dto = null;
				JSONObject obj = null;

				for (int i = 0; i < arr.size(); i++) {
					obj = arr.getJSONObject(i);
					dto = newInstance();
					// When V is none of the three supported types, parsing stops here and refresh
					// is never called, even for items already built.
					if (dto == null) {
						return;
					}

					// getInteger and getDouble leave a missing field as null, while getIntValue
					// and getFloatValue fall back to 0.
					dto.setId(obj.getLong("id"));
					dto.setName(obj.getString("name"));
					dto.setHeadIcon(obj.getString("img"));
					dto.setDescription(obj.getString("description"));
					dto.setpStyle(obj.getInteger("style"));
					dto.setStyleDes(obj.getString("styleDes"));
					dto.setAnnualYield(obj.getFloatValue("yearRatio"));
					dto.setVolatility(obj.getFloatValue("volatility"));
					dto.setInvestmentValue(obj.getIntValue("investmentValue"));
					dto.setOwner(obj.getString("owner"));
					dto.setCreateTime(obj.getString("createTime"));
					dto.setFollowerNumber(obj.getInteger("followerCount"));
					dto.setFollowType(obj.getIntValue("followerType"));
					// The follow-buy dialog prices the shares by it.
					dto.setLastNetworth(obj.getDouble("lastNetworth"));
					// The bean is added before ext runs so that indexOf in ext can find its
					// position.
					rs.add(dto);

					ext(dto, obj, rs);
				}
				refresh(rs);
			}

		}

		protected void ext(V dto, JSONObject obj, List<V> data) {
			if (dto instanceof CurrentPortfilio) {
				((CurrentPortfilio) dto).setBullNumber(obj.getInteger("votedBullCount"));
				((CurrentPortfilio) dto).setBearNumber(obj.getInteger("votedBearCount"));
			}
			if (dto instanceof MyPortfolio) {
				((MyPortfolio) dto).setType(obj.getIntValue("type"));
				((MyPortfolio) dto).setProgress(obj.getIntValue("progress"));
			}
			// The rank is 1-based and offset by start: with start 20, the first item of the page
			// (index 0) gets idx 21.
			if (dto instanceof MasterData) {
				((MasterData) dto).setIdx(start + data.indexOf(dto) + 1);
				((MasterData) dto).setmSumProfit(obj.getDoubleValue("lastNetworth"));
			}
		}

		@SuppressWarnings("unchecked")
		public V newInstance() {
			if (CurrentPortfilio.class.equals(clz)) {
				return (V) new CurrentPortfilio();
			} else if (MyPortfolio.class.equals(clz)) {
				return (V) new MyPortfolio();
			} else if (MasterData.class.equals(clz)) {
				return (V) new MasterData();
			}
			return null;
		}

		public abstract void refresh(ArrayList<V> items);
	}

	public static abstract class ListCallback extends Callback<String> {

		public ListCallback(Activity ctx) {
			super(ctx, String.class);
		}

		@Override
		protected void success(String response) {
			ArrayList<StockSeachResult> rs = new ArrayList<>();
			// Any parse failure, including a null or non-array body, is swallowed. refresh still
			// gets the items built so far, possibly none.
			try {
				JSONArray arr = JSON.parseArray(response);
				JSONObject obj = null;
				for (int i = 0; i < arr.size(); i++) {
					obj = arr.getJSONObject(i);
					StockSeachResult item = new StockSeachResult();
					item.setId(obj.getLongValue("id"));
					item.setItmeName(obj.getString("stockName"));
					item.setIndex(obj.getString("code"));
					item.setCategory(obj.getIntValue("themeId"));
					item.setIndustryWeight(obj.getDoubleValue("industryWeight"));
					item.setCategoryName(obj.getString("theme"));
					rs.add(item);
				}
			} catch (Exception e) {

			}
			refresh(rs);
		}

		public abstract void refresh(ArrayList<StockSeachResult> items);
	}

	public void getRecentStock(Activity ctx, ListCallback callback) {
		Map<String, String> params = new HashMap<>();
		put(params, "test", true);
		runRequest(ctx, API_BET_RECSTOCK, params, callback);
	}

}
