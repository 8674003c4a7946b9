/*
 * Submits user feedback and fetches pages of earlier feedback. Both methods build parameter maps
 * and hand a StringCallback to the base request runners.
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.Map;

public class FeedbackService extends BaseService {
	
	private static FeedbackService instance = null;
	public static FeedbackService instance (){
			if(instance == null){
				instance = new FeedbackService();
			}
			return instance;
		}

	public void submit(Activity ctx, String email,String content,final Function<Boolean> fun){
		// buildParams(null) returns an empty map, which is then filled by hand.
		Map<String,String> params = buildParams(null);
		params.put("contact", email);
		params.put("content", content);
		
		runRequest(ctx, API_FEEDBACK_SUBMIT, params,new Callback.StringCallback(ctx){

			@Override
			protected void success(String response) {
				super.success(response);
				JSONObject json = JSON.parseObject(response);
				// Reports true only when the response JSON carries a non-null id.
				fun.apply(json.getLong("id") != null);
			}
		});
	}

	/**
	 * A page of the member's feedback, newest first; each row holds its content and any reply.
	 */
	public void list(Activity ctx, Integer start, Integer size, final Function<ArrayList<Object>> fun){
		Map<String,String> params = buildParams(null);
		put(params, "start", start);
		put(params, "size", size);
		// Sent without a progress dialog; start and size are left out when null.
		noShowProgressRunRequest(ctx, API_FEEDBACK_LIST, params, new Callback.StringCallback(ctx){

			@Override
			protected void success(String response) {
				// The parsed JSON array is copied into a plain ArrayList of its JSON values.
				fun.apply(new ArrayList<Object>(JSON.parseArray(response)));
			}
		});
	}
}
