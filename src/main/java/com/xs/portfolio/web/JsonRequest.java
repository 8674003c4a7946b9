/*
 * Volley request that sends form parameters and parses a JSON envelope into an object of the
 * callback's type. The public constructors take the target class and both listeners from a
 * Callback, default to POST and fix the retry policy. parseNetworkResponse decodes the body and
 * checks its success flag and data field. It then either converts data to T with fastjson or turns
 * the envelope's errorMsg into a VolleyError. On success, deliverResponse passes T to the
 * callback's success listener.
 */
package com.xs.portfolio.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.xs.portfolio.util.BeanUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class JsonRequest<T> extends Request<T> {

    private Map<String, String> params;
    private Response.Listener<T> mListener;
    private Class<T> mClazz;
    final String tag = JsonRequest.class.getSimpleName();

    private JsonRequest(int method, String url, Map<String, String> params,
                        Class<T> clazz, Response.Listener<T> listener,
                        Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.mClazz = clazz;
        this.mListener = listener;
        // 60-second timeout, zero retries and backoff multiplier 1, so each request is attempted
        // once.
        setRetryPolicy(new DefaultRetryPolicy(60000
                , 0
                , 1.0F));
    }

    public JsonRequest(int method, String url, Map<String, String> params, Callback<T> callback){
        // Each request gets fresh listeners built by the callback, bound to its activity; a null
        // callback throws here on getClazz.
        this(method, url, params, callback.getClazz(), callback.success(), callback.error());
    }

    public JsonRequest(String url, Map<String, String> params, Callback<T> callback){
        this(Method.POST, url, params, callback);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError{
        return params;
    }

    /**
     * Each key and value is trimmed and only the value is URL-encoded, with '&' after every pair;
     * for example {name=" a b"} gives "name=a+b&". A null key or value throws because trim is
     * called on it.
     */
    protected byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(entry.getKey().trim());
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue().trim(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // Decoded with the charset named in the response headers, or Volley's default charset
            // when none is given.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = JSON.parseObject(text);
            String data = obj.getString("data");
            // Both conditions must hold: a missing data field, or a success flag that is false or
            // absent, takes the error branch, so a success envelope with null data is delivered as
            // an error.
            if (data != null && obj.getBooleanValue("success")) {
                T t;
                // Data containing no '{' with a basic target type is converted directly instead of
                // being parsed as JSON.
                if(data.indexOf("{") == -1 && BeanUtils.isBasicType(mClazz)){
                    // getObject lets fastjson convert the scalar, for example data 42 with
                    // Integer.class yields 42 without reparsing the text.
                    t = obj.getObject("data", mClazz);
                }else{
                    t = JSON.parseObject(data, mClazz);
                }
                result = Response.success(t,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // The envelope's errorMsg becomes the error message, which Callback's error
                // listener shows when no subclass hook handles it.
                result = Response.error(new VolleyError(obj.getString("errorMsg")));
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }


    @Override
    protected void deliverResponse(T response) {
        // Hands the parsed value to the callback's success listener, which ignores null.
        mListener.onResponse(response);
    }

    /**
     * Builds an unencoded query string in map iteration order, for example {a=1, b=2} gives
     * "?a=1&b=2"; a null or empty map gives "".
     */
    public String toParams(Map<String, String> map) {
        StringBuffer buf = new StringBuffer();
        if (map == null || map.size() == 0)
            return buf.toString();
        Set<Map.Entry<String, String>> objs = map.entrySet();
        for (Map.Entry<String, String> item : objs) {
            buf.append(buf.length() == 0 ? "?" : "&")
                    .append(item.getKey())
                    .append("=")
                    .append(item.getValue());
        }
        return buf.toString();
    }

}
