/*
 * Sends requests for Requried-stock questions and answers and defines callbacks that turn the raw
 * text responses into DTOs. Each request method fills a String-to-String parameter map with the
 * inherited put overloads, then calls runRequest. It passes either an endpoint constant or a
 * JsonRequest built from one, and the caller's Callback<String> receives the response text. Paged
 * calls send the caller's start and limit under the keys start and size. The nested abstract
 * callbacks parse that text with fastjson and call onDataArrived even when parsing fails, so
 * subclasses receive an empty or partial list, or a null detail.
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.bean.Coordinate;
import com.xs.portfolio.bean.RequriedStockAnswerDTO;
import com.xs.portfolio.bean.RequriedStockAnswerListDTO;
import com.xs.portfolio.bean.RequriedStockQuestionDTO;
import com.xs.portfolio.bean.RequriedStockQuestionDetailDTO;
import com.xs.portfolio.bean.RequriedStockQuestionListDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequriedService extends BaseService {

	private static RequriedService instance = null;

	/**
	 * The instance is built lazily on the first call and then reused.
	 */
	public static RequriedService instance(){
		if(instance == null){
			instance = new RequriedService();
		}
		return instance;
	}

	public void createQuestion(BaseActivity ctx, RequriedStockQuestionDTO dto, Callback<String> callback){
		Map<String, String> params = new HashMap<String,String>();
		// The DTO's values are added through the class-based put, then longitude and latitude are
		// written explicitly as strings. The coordinate and both of its values must be non-null,
		// or toString throws NullPointerException before any request is sent.
		put(params, RequriedStockQuestionDTO.class, dto);
		params.put("longitude", dto.getCoordinate().getLongitude().toString());
		params.put("latitude", dto.getCoordinate().getLatitude().toString());
		// The coordinate is also added through the class-based put, under the name coordinate.
		put(params, Coordinate.class, dto.getCoordinate(), "coordinate");
		runRequest(ctx, API_REQURIED_QUESTION, params, callback);
	}

	public void answer(BaseActivity ctx, RequriedStockAnswerDTO dto, Callback<String> callback){
		Map<String, String> params = new HashMap<String, String>();
		put(params, RequriedStockAnswerDTO.class, dto);
		runRequest(ctx, API_REQURIED_ANSWER, params, callback);
	}

	public void getNewestList(BaseActivity ctx, Integer start, Integer limit, Callback<String> callback){
		Map<String, String> params = new HashMap<String,String>();
		// The caller's limit goes out under the key size, the key every paged request in this
		// class uses.
		put(params, "start", start);
		put(params, "size", limit);
		runRequest(ctx, API_REQURIED_NEWEST, params, callback);
	}
	
	public void highCoinRstock(BaseActivity ctx, Integer start, Integer limit, Callback<String> callback){
		Map<String, String> params = new HashMap<String,String>();
		put(params, "start", start);
		put(params, "size", limit);
		runRequest(ctx, API_REQURIED_HIGHT_AWARD, params, callback);
	}

	public void getUserList(BaseActivity ctx, Long userId, Integer start, Integer limit, Callback<String> callback){
		Map<String, String> params = new HashMap<String,String>();
		put(params, "userId", userId);
		put(params, "start", start);
		put(params, "size", limit);
		// Pages after the first (start greater than 0) go through noShowProgressRunRequest, and
		// the first page through runRequest. A null start throws NullPointerException on unboxing.
		if(start > 0){
			noShowProgressRunRequest(ctx, API_REQURIED_MYSELF, params, callback);
		}else{
			runRequest(ctx, API_REQURIED_MYSELF, params, callback);
		}
	}

	public void getInteresedList(BaseActivity ctx, Long userId, Integer start, Integer limit, Callback<String> callback){
		Map<String, String> params = new HashMap<String,String>();
		put(params, "userId", userId);
		put(params, "start", start);
		put(params, "size", limit);
		runRequest(ctx, API_REQURIED_INTERESTED, params, callback);
	}
	
	public void getFollowedRstockList(BaseActivity ctx, Long userId, Integer start, Integer limit, Callback<String> callback){
		Map<String, String> params = new HashMap<String,String>();
		put(params, "userId", userId);
		put(params, "start", start);
		put(params, "size", limit);
		runRequest(ctx, API_REQURIED_FOLLOWED, params, callback);
	}

	public void getNearbyList(BaseActivity ctx, double longitude, double latitude, Integer start, Integer limit, Callback<String> callback){
		Map<String, String> params = new HashMap<String,String>();
		// The coordinates are primitive doubles, so both keys are always present.
		put(params, "longitude", longitude);
		put(params, "latitude", latitude);
		put(params, "start", start);
		put(params, "size", limit);
		JsonRequest<String> req = new JsonRequest<String>(API_REQURIED_NEARBY, params, callback);
		runRequest(ctx, req);
	}

	public void getFriendList(BaseActivity ctx, Long[] userIds,Integer start, Integer limit, Callback<String> callback){
		// With no ids, the progress dialog is dismissed and the method returns without a request,
		// so the callback is never invoked.
		if(userIds == null || userIds.length == 0){
			ctx.dismissProgressDialog();
			return;
		}
		Map<String, String> params = new HashMap<String,String>();
		// The ids, start and size are written into the URL query instead of params, so params
		// stays empty. For ids {5, 7}, start 0 and limit 20, the URL ends in
		// ?userIds=5&userIds=7&start=0&size=20.
		StringBuilder url = new StringBuilder(API_REQURIED_USER_STOCK);
		url.append("?");
		for(Long uid : userIds){
			url.append("userIds=").append(uid).append("&");
		}
		url.append("start=").append(start).append("&size=").append(limit);
		JsonRequest<String> req = new JsonRequest<String>(url.toString(), params, callback);
		runRequest(ctx, req);
	}

	/**
	 * 用户推荐接口
	 */
	public void getUserRecommendList(BaseActivity ctx, Long userId, Integer start, Integer limit, Callback<String> callback){
		Map<String, String> params = new HashMap<String,String>();
		put(params, "userId", userId);
		put(params, "start", start);
		put(params, "size", limit);
		JsonRequest<String> req = new JsonRequest<String>(API_REQURIED_USER_ANSWER, params, callback);
		runRequest(ctx, req);
	}

	/**
	 * 求购股详细信息
	 */
	public void getWantedDetail(BaseActivity ctx, Long wantedId, Long userId, Callback<String> callback){
		Map<String, String> params = new HashMap<String, String>();
		// The wanted id is sent under the key rstockId, as in getAnswerList.
		put(params, "rstockId", wantedId);
		put(params, "userId", userId);
		JsonRequest<String> req = new JsonRequest<String>(API_REQURIED_DETAIL, params ,callback);
		runRequest(ctx, req);
	}

	/**
	 * 求购股答案列表
	 */
	public void getAnswerList(BaseActivity ctx, Long wantedId, Integer start, Integer limit, Callback<String> callback){
		Map<String, String> params = new HashMap<String, String>();
		put(params, "rstockId", wantedId);
		put(params, "start", start);
		put(params, "size", limit);
		JsonRequest<String> req = new JsonRequest<String>(API_REQURIED_ANSWER_LIST, params, callback);
		runRequest(ctx, req);
	}

	public void applyAnswer(BaseActivity ctx, Long wantedId, Long answerId, Callback<String> callback){
		Map<String, String> params = new HashMap<String, String>();
		// The question id and answer id go out under rstockqId and rstockAId.
		put(params, "rstockqId", wantedId);
		put(params, "rstockAId", answerId);
		JsonRequest<String> req = new JsonRequest<String>(API_REQURIED_APPLY_ANSWER, params, callback);
		runRequest(ctx, req);
	}


	/**
	 * Parses a JSON array response into question list DTOs and passes them, with the paginator
	 * given at construction, to onDataArrived.
	 */
	public static abstract class ListCallback extends Callback<String>{

		protected Paginator paginator;
		
		public ListCallback(Activity ctx, Paginator paginator){
			super(ctx, String.class);
			this.paginator = paginator;
		}
		protected void success(String response) {
			ArrayList<RequriedStockQuestionListDTO> rs = new ArrayList<RequriedStockQuestionListDTO>();
			// Any exception stops parsing but is swallowed. DTOs converted before it stay in rs,
			// so a failure on the third element delivers a two-item list.
			try{
				JSONArray arr = JSON.parseArray(response);
				for(int i=0; i<arr.size(); i++){
					JSONObject obj = arr.getJSONObject(i);
					RequriedStockQuestionListDTO dto = JSON.toJavaObject(obj, RequriedStockQuestionListDTO.class);
					rs.add(dto);
				}
			} catch(Exception e){
			}
			// This is called on every success, even when nothing was parsed, so subclasses must
			// handle an empty list.
			onDataArrived(rs, paginator);
		}
		public abstract void onDataArrived(ArrayList<RequriedStockQuestionListDTO> list, Paginator paginator);
	}

	public static abstract class DetailCallback extends Callback<String> {
		public DetailCallback(Activity ctx, Paginator paginator) {
			super(ctx, String.class);
		}

		@Override
		protected void success(String response) {
			// detail stays null if parsing throws, and onDataArrived then receives null.
			RequriedStockQuestionDetailDTO detail = null;
			try {
				detail = JSON.parseObject(response, RequriedStockQuestionDetailDTO.class);
			}catch (Exception e){
				// ignored
			}
			onDataArrived(detail);
		}

		public abstract void onDataArrived(RequriedStockQuestionDetailDTO detail);
	}


	/**
	 * Parses a JSON array into answer list DTOs with the same partial-result rule as ListCallback.
	 */
	public static abstract class AnswerListCallback extends Callback<String>{

		protected Paginator paginator;

		public AnswerListCallback(Activity ctx, Paginator paginator){
			super(ctx, String.class);
			this.paginator = paginator;
		}
		protected void success(String response) {
			ArrayList<RequriedStockAnswerListDTO> rs = new ArrayList<RequriedStockAnswerListDTO>();
			try{
				JSONArray arr = JSON.parseArray(response);
				for(int i=0; i<arr.size(); i++){
					JSONObject obj = arr.getJSONObject(i);
					RequriedStockAnswerListDTO dto = JSON.toJavaObject(obj, RequriedStockAnswerListDTO.class);
					rs.add(dto);
				}
			} catch(Exception e){
			}
			onDataArrived(rs, paginator);
		}
		public abstract void onDataArrived(ArrayList<RequriedStockAnswerListDTO> list, Paginator paginator);
	}


	/**
	 * Parsing here matches AnswerListCallback exactly and yields the same DTO type.
	 */
	public static abstract class UserRecommendCallback extends Callback<String>{

		protected Paginator paginator;

		public UserRecommendCallback(Activity ctx, Paginator paginator){
			super(ctx, String.class);
			this.paginator = paginator;
		}
		protected void success(String response) {
			ArrayList<RequriedStockAnswerListDTO> rs = new ArrayList<RequriedStockAnswerListDTO>();
			try{
				// A failure partway through leaves the earlier elements in rs, and they are still
				// delivered.
				JSONArray arr = JSON.parseArray(response);
				for(int i=0; i<arr.size(); i++){
					JSONObject obj = arr.getJSONObject(i);
					RequriedStockAnswerListDTO dto = JSON.toJavaObject(obj, RequriedStockAnswerListDTO.class);
					rs.add(dto);
				}
			} catch(Exception e){
			}
			onDataArrived(rs, paginator);
		}
		public abstract void onDataArrived(ArrayList<RequriedStockAnswerListDTO> list, Paginator paginator);
	}
}
