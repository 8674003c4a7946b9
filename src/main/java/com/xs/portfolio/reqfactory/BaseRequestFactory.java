/*
 * Shared base for the request factories. It builds the signed query string that authenticated
 * requests append to their URL, and it dispatches requests through the hosting activity.
 */
package com.xs.portfolio.reqfactory;

import android.content.Context;

import com.android.volley.Request;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseApplication;
import com.xs.portfolio.persistence.Env;
import com.xs.portfolio.util.MD5FileUtil;

import java.util.Date;

/**
 * 基础请求工厂类
 *
 */
public abstract class BaseRequestFactory {

    /**
     * 得到身份验证参数
     *
     * @return 通常返回 ?param1=value&param2=value
     * @throws AuthFailureException
     */
    public String getTokenParams(Context ctx) throws AuthFailureException {
        BaseApplication app = Env.getApplication(ctx);
        // With no user key there is no identity to sign for, so AuthFailureException is thrown
        // before any token is computed.
        if (app.getUserKey().isEmpty())
            throw new AuthFailureException();

        Date now = new Date();
        long timestamp = now.getTime();
        // The token is the MD5 of the secret key followed directly by the millisecond timestamp;
        // key k at time 1000 hashes "k1000".
        String token = MD5FileUtil.getMD5String(app.getSecretKey() + timestamp);
        String result = String.format("?userkey=%1$s&timestamp=%2$s&accesstoken=%3$s", app.getUserKey(), timestamp, token);

        return result;
    }

    public void runRequest(Context ctx, Request<?> req) {
        // Any other Context is silently ignored and the request is never queued.
        if (ctx instanceof BaseActivity) {
            BaseActivity act = (BaseActivity) ctx;
            act.runRequest(req);
        }
    }
}
