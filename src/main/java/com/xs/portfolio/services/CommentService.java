/*
 * Comment operations against the server: searching a page of comments for a commented item,
 * creating a comment and replying to one. Each method builds a string parameter map with
 * BaseService's put helpers and sends it through runRequest with a StringCallback. That callback's
 * success override parses the response and passes the result to the caller's Function.
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.bean.CommentDTO;
import com.xs.portfolio.bean.CommentsData;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentService extends BaseService {
	
	/**
	 * Created lazily on the first instance() call and shared afterwards.
	 */
	private static CommentService instance = null;
	public static CommentService instance (){
			if(instance == null){
				instance = new CommentService();
			}
			return instance;
		}
	
	
	public void search(Activity ctx, String type,Long commentedId,final Paginator paginator,final Function<List<CommentsData>> fun){
		Map<String,String> params = new HashMap<String,String>();
		put(params,"type",type);
		// A null type or commentedId is simply left out of the parameters.
		put(params,"commentedId",commentedId);
		put(params,paginator);
		runRequest(ctx, API_COMMENT_LIST, params, new Callback.StringCallback(ctx){

			@Override
			protected void success(String response) {
				super.success(response);
				List<CommentsData> rs=new ArrayList<CommentsData>();
				JSONObject data = JSON.parseObject(response);
				// The server's total record count is written back into the caller's paginator, so
				// that same object holds the total for later paging.
				Paginator p = data.getObject("paginator", Paginator.class);
				paginator.setTotalRecords(p.getTotalRecords());
				JSONArray arr = data.getJSONArray("records");
				for(int i=0;i<arr.size();i++){
					// Each record is decoded into a CommentsData, kept in the order the server
					// sent them.
					CommentsData dto = arr.getObject(i,CommentsData.class);
					rs.add(dto);
				}
				fun.apply(rs);
			}});
	}
	
	public void create(Activity ctx, CommentDTO dto, final Function<Long> fun){
		Map<String,String> params = new HashMap<String,String>();
		put(params,CommentDTO.class, dto);
		// toHomepage is set explicitly from isToHomepage, replacing anything the reflection pass
		// stored under that key.
		params.put("toHomepage",String.valueOf(dto.isToHomepage()));
		runRequest(ctx, API_COMMENT_CREATE,params,new Callback.StringCallback(ctx){
			@Override
			protected void success(String response) {
				super.success(response);
				// The response body is parsed as a Long, so "42" gives 42; a non-numeric body
				// makes Long.valueOf throw NumberFormatException.
				fun.apply(Long.valueOf(response));
			}
			
		});
	}
	
	public void reply(Activity ctx, CommentDTO dto, final Function<Long> fun){
		showProgressDialog(ctx);
		Map<String,String> params = new HashMap<String,String>();
		put(params,CommentDTO.class, dto);
		runRequest(ctx, API_COMMENT_REPLY,params,new Callback.StringCallback(ctx){

			@Override
			protected void success(String response) {
				super.success(response);
				fun.apply(Long.valueOf(response));
			}});
	}
}
