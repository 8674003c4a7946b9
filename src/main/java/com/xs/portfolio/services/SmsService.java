/*
 * Requests and verifies SMS codes, either through AVOSCloud's SMS calls or, when the cloud flag is
 * true, through the app's own API_SMS_REQUEST and API_SMS_VERIFY endpoints. Both methods report
 * through fun: null means success, and a string carries the error message.
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.Map;

public class SmsService extends BaseService {
	
	private static SmsService instance = null;
	
	public static SmsService instance() {
		if (instance == null) {
			instance = new SmsService();
		}
		return instance;
	}

	private String appName = "portfo" ;
	/**
	 * Chooses the branch in both methods; with its initial false value, the AVOSCloud path is
	 * taken.
	 */
	private boolean cloud = false;
	/**
	 * 请求验证码
	 * @param ctx
	 * @param mobile
	 * @param fun
	 */
	public void request(final Activity ctx, final String mobile,final Function<String> fun) {
		
		if(!cloud){
			AVOSCloud.requestSMSCodeInBackgroud(mobile, new RequestMobileCodeCallback() {
				@Override
				public void done(AVException e) {
					fun.apply(e == null ? null : e.getMessage());
				}
			});
		}else{
			Map<String, String> params = buildParams(null);
			params.put("mobile", mobile);
	
			runRequest(ctx, API_SMS_REQUEST, params, new Callback.StringCallback(ctx) {
				@Override
				protected void success(String response) {
					super.success(response);
					
					JSONObject json = JSON.parseObject(response);
					// The server's "error" field is passed through. A response without it gives
					// null, matching the AVOSCloud path's null for success.
					fun.apply(json.getString("error"));
					
				}
			});
		}
		
	}
	
	public void verify(final Activity ctx, final String mobile, final String code, final Function<String> fun) {
		
		if(!cloud){
			// AVOSCloud takes the code before the mobile number here, the reverse of this method's
			// parameter order.
			AVOSCloud.verifySMSCodeInBackground(code, mobile, new AVMobilePhoneVerifyCallback() {
				@Override
				public void done(AVException e) {
					fun.apply(e == null ? null : e.getMessage());
				}
			});
		}else{
			Map<String, String> params = buildParams(null);
			params.put("mobile", mobile);
			params.put("code", code);
	
			runRequest(ctx, API_SMS_VERIFY, params, new Callback.StringCallback(ctx) {
				@Override
				protected void success(String response) {
					super.success(response);
					JSONObject json = JSON.parseObject(response);
					fun.apply(json.getString("error"));
				}
			});
		}
		
	}
}
