/*
 * Base for the service classes. It turns beans and paginators into flat string parameter maps,
 * signs each request and dispatches it, optionally behind a progress dialog. A call typically
 * builds its parameters with put or buildParams, then calls runRequest with a URL and callback.
 * That path shows the dialog, wraps everything in a JsonRequest, adds the userkey, atime, ouserId
 * and atoken entries, and queues the request through the activity or the application's request
 * queue. Implementing Constant lets subclasses name the API endpoints unqualified.
 */
package com.xs.portfolio.services;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.Constant;
import com.xs.portfolio.util.BeanUtils;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.util.MD5FileUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.JsonRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Time;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseService implements Constant{
	
	protected Map<String,String> buildParams(Object obj){
		Map<String,String> params = new HashMap<String, String>();
		if(obj != null){
			// A Paginator contributes its paging fields first; the reflection pass below then adds
			// the object's own declared fields as well.
			if(obj instanceof Paginator){
				put(params,(Paginator)obj);
			}
			this.put(params,obj.getClass(), obj);
		}
		return params;
	}
	
	protected void put(Map<String, String> params, Paginator paginator) {
		if(params == null || paginator == null){
			return;
		}
		
		put(params,"pageSize",paginator.getPageSize());
		put(params,"pageIndex",paginator.getPageIndex());
		put(params,"sort",paginator.getSort());
		put(params,"dir",paginator.getDir());
	}

	protected void put(Map<String,String> params,Class<?> clazz, Object obj){
		put(params, clazz, obj, null);
	}
	protected void put(Map<String,String> params,Class<?> clazz, Object obj, String prefix){
		if(obj == null){
			return ;
		}
		// Only the fields declared by this exact class are read, not inherited ones. A field is
		// used only if BeanUtils finds a read method for it.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) { 
			try {
				Method method = BeanUtils.getReadMethod(clazz, field.getName());
				if (method != null) {
					Object val = method.invoke(obj);
					String name = field.getName();
					// With a prefix, nested names are dotted; prefix items[0] and field name give
					// items[0].name.
					if(StringUtils.isNotBlank(prefix)){
						name = prefix + "." + name;
					}
					put(params, name , val);
				}
			} catch (Exception e) {
				// Any failure while reading a field skips that field, and the loop carries on with
				// the rest.
				String s = "read field [] "+field.getName()+" failed.";
			}
		}
	}
	

	protected void put(Map<String,String> params,String key, Object val) {
		// Null values are never stored, so an absent field is left out of the map rather than sent
		// empty.
		if(params ==null || val == null){
			return;
		}
		if(BeanUtils.isBasicType(val.getClass())){
			params.put(key, val.toString());
		}
		else if(Time.class.equals(val.getClass())){
			String date = DateUtil.formatTime(((Time)val));
			params.put(key, date);
		}
		else if(java.sql.Date.class.equals(val.getClass())){
			String date = DateUtil.formatDate(((java.sql.Date)val));	
			params.put(key, date);
		}
		else if(java.util.Date.class.equals(val.getClass())){
			String date = DateUtil.formatSDate(((java.util.Date)val));	
			params.put(key, date);
		}
		else if(val instanceof List){
			List<Object> objs = (List<Object>)val;
			if(objs.size() == 0 ){
				return;
			}
			// The index counts only non-null elements, so [a, null, b] under key items yields
			// items[0].* and items[1].*. An empty list adds nothing.
			int i = 0;
			for(Object obj : objs){
				if(obj == null){
					continue;
				}
				String prefix = key + "[" + i +"]";
				this.put(params,obj.getClass(), obj, prefix);
				i ++;
			}
		}
	}
	
	protected static void showProgressDialog(final Activity ctx){
		// Posts the work to the activity's main looper, so the dialog can be requested from a
		// background thread.
		Handler hander = new Handler(ctx.getMainLooper());
		hander.post(new Runnable() {
			@Override
			public void run() {
				showProgressDialog(ctx, null);
			}
		});
	}
	
	protected static void showProgressDialog(Activity ctx,String msg){
		if (ctx instanceof BaseActivity){
			if(StringUtils.isNotBlank(msg)){
				((BaseActivity)ctx).showProgressDialog(msg);
			}
			else{
				((BaseActivity)ctx).showProgressDialog();
			}
		}
	}
	
	protected static void dismissProgressDialog(Activity ctx) {
		if (ctx instanceof BaseActivity) {
			((BaseActivity) ctx).dismissProgressDialog();
		} 
		
	}
	
	protected static void runRequest(Activity ctx,JsonRequest<?> req){
		// Signing draws on the current user. With no user, the anonymous branch uses a fixed key,
		// user id 0 and an empty user key.
		UserDTO userDTO = CommonUtils.getUserDTO(ctx);
		Map<String, String> params = null;
		try {
			// If getParams throws, the error is logged, no signing entries are added, and the
			// request is still dispatched.
			params = req.getParams();
		} catch (AuthFailureError e) {
		    Log.e("uer dto "," get params failed ",e);
		}
		if(params != null){
			String ouserId ;
			String atoken ;
			String atime ;
			String userkey ;
			if(userDTO != null){
				 userkey = userDTO.getUserKey();
				 ouserId = String.valueOf(userDTO.getUserID());
				 atoken = userDTO.getSecretKey();
			}else{
				 // anonymous users sign with the default secret key
				 atoken = "DEFAULT_SECRET_KEY";
				 ouserId = "0";
				 userkey = "";
			}
			
			// atime is the current time in milliseconds, and the same value feeds the atoken hash.
			atime = String.valueOf(System.currentTimeMillis());
			params.put("userkey",userkey);
			params.put("atime",atime);
			params.put("ouserId", ouserId);
			params.put("atoken", getAtoken(atoken,atime));
		}
		
		// A BaseActivity queues through its own runRequest. Any other activity must have an
		// AppContext as its application, or the cast throws.
		if(ctx instanceof BaseActivity){
			((BaseActivity) ctx).runRequest(req);
		}
		else{
			((AppContext) ctx.getApplication()).getRequestQueue().add(req);
		}
	}
	
	protected static String getAtoken(String atoken, String atime){
		// Hashes the key, an underscore and the time, so key k at time 1000 gives the MD5 of
		// "k_1000".
		String result = MD5FileUtil.getMD5String(atoken+"_"+atime);
		return result;
		
	}

	protected <T> void runRequest(Activity ctx,String url, Map<String,String> params,Callback<T> callback){
		showProgressDialog(ctx);
		JsonRequest<T> req = new JsonRequest<T>(url, params,callback);
		runRequest(ctx, req);
	}
	/**
	 * Same as runRequest above, but without showing the progress dialog.
	 */
	protected <T> void noShowProgressRunRequest(Activity ctx,String url, Map<String,String> params,Callback<T> callback){
		JsonRequest<T> req = new JsonRequest<T>(url, params,callback);
		runRequest(ctx, req);
	}
	
}
