/*
 * Builds and immediately dispatches app-level requests: the splash-page query and the
 * cloud-storage setup. Each method packs its arguments into a parameter map and wraps them in a
 * FastJsonRequest with the false flag. It then hands that request to runRequest and returns the
 * same request object to the caller.
 */
package com.xs.portfolio.reqfactory;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.xs.portfolio.persistence.Constant;
import com.xs.portfolio.web.FastJsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用系统相关请求
 *
 */
public class AppRequestFactory extends BaseRequestFactory {

    private static volatile AppRequestFactory instance;

    /**
     * 创建请求实例
     *
     * @return 返回请求实例
     */
    public static AppRequestFactory getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (instance == null)
            instance = new AppRequestFactory();

        return instance;
    }

    /**
     * 创建查询启动页请求
     *
     * @param ctx             上下文
     * @param successListener 成功侦听器
     * @param errorListener   失败侦听器
     * @return 返回请求
     */
    public Request<String> createSplashRequest(
            Context ctx, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        String url = Constant.API_SPLASH;

        Map<String, Object> params = new HashMap<>();
        // The os parameter is always sent as 0 for this request.
        params.put("os", 0);

        FastJsonRequest<String> fastJson = new FastJsonRequest<>(url, params, false,
                String.class, successListener, errorListener);
        runRequest(ctx, fastJson);

        return fastJson;
    }

    /**
     * 创建请求设置云存储
     *
     * @param ctx             上下文
     * @param successListener 成功侦听器
     * @param errorListener   失败侦听器
     * @return 返回请求
     */
    public Request<JSONObject> createStorageRequest(
            Long ownerID, int resourceType, Map<String, Object> paramsMap, Context ctx, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        String url = Constant.API_CLOUD_STORAGE;

        Map<String, Object> params = new HashMap<>();
        params.put("ownerID", ownerID);
        params.put("resourceType", resourceType);
        // The caller's map is nested as one value under paramsMap, not merged into the top-level
        // parameters.
        params.put("paramsMap", paramsMap);

        FastJsonRequest<JSONObject> fastJson = new FastJsonRequest<>(url, params, false,
                JSONObject.class, successListener, errorListener);
        // runRequest queues the request only when ctx is a BaseActivity; otherwise the request is
        // returned without being sent.
        runRequest(ctx, fastJson);

        return fastJson;
    }
}
