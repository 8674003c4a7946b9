/*
 * Asks the server for the latest released version through noShowProgressRunRequest and hands the
 * parsed JSON object to the caller. DownloadManager.versionLast compares its version field with
 * the installed one.
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

/**
 * The latest released version ({version, ...}).
 */
public class VersionService extends BaseService {

    private static VersionService instance = null;

    /**
     * Created on the first call and shared afterwards, like the other service singletons.
     */
    public static VersionService instance() {
        if (instance == null) {
            instance = new VersionService();
        }
        return instance;
    }

    public void last(Activity ctx, final Function<JSONObject> fun) {
        noShowProgressRunRequest(ctx, API_VERSION_LAST, buildParams(null), new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                // Parsed untyped, so the caller checks for keys such as version itself.
                fun.apply(JSON.parseObject(response));
            }
        });
    }
}
