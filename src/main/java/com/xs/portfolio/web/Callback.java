/*
 * Adapts one response type to Volley: success() and error() build the listeners a request is
 * given, and subclasses fill in the empty success(T) and error(VolleyError, String) hooks. A
 * non-null response goes through apply to success(T), and then any BaseActivity progress dialog is
 * dismissed. An error first dismisses the dialog, then picks a display text from connectivity and
 * the error class, and shows it as a toast unless the error hook returns true.
 */
package com.xs.portfolio.web;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.util.AppUtil;

public class Callback<T> implements Function<T> {
    protected Activity ctx;
    /**
     * Target type that JsonRequest reads through getClazz to parse the response body into T.
     */
    protected Class<T> clazz;
    public Callback(Activity act, Class<T> clazz){
        this.ctx = act;
        this.clazz = clazz;
    }
    public Class<T> getClazz(){
        return this.clazz;
    }
    protected Response.Listener<T> success(){
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A null response is dropped, so neither apply nor the dialog dismissal runs.
                if(response != null){
                    apply(response);
                    dismissProgressDialog(ctx);
                }
            }
        };
    }

    /**
     * Implements Function by forwarding to the success hook, so a subclass that overrides apply
     * bypasses success(T).
     */
    @Override public void apply(T value) {
        success(value);
    }

    /**
     * Empty by default; subclasses override it to consume the parsed value.
     */
    protected void success(T value){
    }

    protected void dismissProgressDialog(Activity ctx) {
        // Only a BaseActivity host has a dialog to close; other activities are left as they are.
        if(ctx instanceof BaseActivity){
            ((BaseActivity)ctx).dismissProgressDialog();
        }
    }

    protected Response.ErrorListener error(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = "";
                dismissProgressDialog(ctx);
                if(error.getMessage() != null){
                    errorMsg = error.getMessage();
                }else if(error.networkResponse == null){
                    errorMsg = error.getClass().getSimpleName();
                }else if(error.networkResponse != null){
                    errorMsg = "responese code " + error.networkResponse.statusCode;
                }

                String errorText;
                // Connectivity is checked first, so an offline failure shows the no-connection
                // text whatever the error class, for example a TimeoutError raised while offline.
                if(!AppUtil.isNetworkConnected(ctx)){
                    errorText = "无法连接Internet，请检查网络设置";
                }else if(error instanceof NetworkError) {
                    errorText = "网络错误";
                }else if(error instanceof ServerError) {
                    errorText = "服务器错误";
                }else if(error instanceof RequestError) {
                    errorText = "请求错误";
                }else if(error instanceof TimeoutError){
                    errorText = "连接超时";
                }else if(error instanceof ParseError){
                    errorText = "解析错误";
                }else{
                    // For other VolleyError kinds, such as the plain one JsonRequest builds from
                    // the server's errorMsg, the message itself is shown when present; otherwise a
                    // status of 200 gives the request-error text and any other status gives the
                    // network-error text.
                    if(error.getMessage() != null){
                        errorText = error.getMessage();
                    }else if(error.networkResponse == null){
                        errorText = "未知错误";
                    }else if(error.networkResponse.statusCode == 200){
                        errorText = "请求错误";
                    }else{
                        errorText = "网络错误";
                    }
                }
                // If the error hook returns true, the subclass has handled the failure and the
                // default toast is skipped.
                if(!error(error, errorText)){
                    if(ctx instanceof BaseActivity){
                        ((BaseActivity) ctx).showToastOnly(errorText);
                    }else {
                        Toast.makeText(ctx, errorText, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    protected boolean error(VolleyError error, String errorMsg){
        return false;
    }

    /**
     * Convenience callback whose parsed result is the raw data String.
     */
    static public class StringCallback extends Callback<String>{

        public StringCallback(Activity ctx) {
            super(ctx, String.class);
        }
    }
}
