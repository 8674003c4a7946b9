/*
 * A Volley request that posts form params and turns the server's JSON envelope into an object.
 * getParams flattens the param map to strings when the body is built. parseNetworkResponse runs
 * off the main thread and either unwraps "data" into clazz or turns "errorMsg" into a VolleyError.
 * deliverResponse hands a success to the listener, while failures go to the error listener given
 * to the superclass.
 */
package com.xs.portfolio.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request for the request factories. It reads the same {success, data, errorMsg} envelope
 * as JsonRequest and parses data into clazz with fastjson. Without a method it is a GET when
 * params is null, else a POST of the params as a form (non-string values as JSON text).
 */
public class FastJsonRequest<T> extends Request<T> {

	private final Map<String, Object> params;
	private final Class<T> clazz;
	private final Response.Listener<T> listener;

	public FastJsonRequest(int method, String url, Map<String, Object> params, boolean shouldCache, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.params = params;
		this.clazz = clazz;
		this.listener = listener;
		// Whether Volley may store this response in its cache and serve it from there.
		setShouldCache(shouldCache);
	}

	public FastJsonRequest(String url, Map<String, Object> params, boolean shouldCache, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// For example, a null params map gives a GET and any map, even an empty one, gives a POST.
		this(params == null ? Method.GET : Method.POST, url, params, shouldCache, clazz, listener, errorListener);
	}

	public FastJsonRequest(String url, Map<String, Object> params, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// This shorter form caches by default.
		this(url, params, true, clazz, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() {
		if (params == null) {
			// Null params means Volley sends no form body.
			return null;
		}
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			// Strings go through as they are; other values become JSON text, for example 5 becomes
			// "5" and a list becomes "[1,2]".
			result.put(entry.getKey(), value instanceof String ? (String) value : JSON.toJSONString(value));
		}
		return result;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the charset named in the response's Content-Type header.
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject obj = JSON.parseObject(text);
			String data = obj.getString("data");
			// Both are needed: "data" present and "success" true. A missing "success" reads as
			// false.
			if (data != null && obj.getBooleanValue("success")) {
				// With clazz String, the raw data text is returned without JSON parsing.
				T t = clazz == String.class ? clazz.cast(data) : JSON.parseObject(data, clazz);
				return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
			}
			// The error message is whatever "errorMsg" holds, which may be null.
			return Response.error(new VolleyError(obj.getString("errorMsg")));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Runs on the main thread with the parsed object.
		listener.onResponse(response);
	}
}
