/*
 * Fetches a page of home feed entries for a user through runRequest. It passes the parsed
 * HomeFeedResultDTO to the caller, flagged to show whether the page was requested without a
 * starting time, meaning the newest entries.
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.xs.portfolio.bean.HomeFeedResultDTO;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.Map;

public class HomeFeedService extends BaseService {

    private static HomeFeedService instance = null;

    public static HomeFeedService instance() {
        if (instance == null) {
            instance = new HomeFeedService();
        }
        return instance;
    }

    /**
     * @param userId
     * @param time     获取dateTime时间之后的数据，如果为空则查询最新的数据
     * @param size     获取的记录条数
     * @param feedType feedType
     * @param fun
     */
    public void getFeeds(Activity ctx, Long userId, final Long time, Integer size, String feedType, Function<HomeFeedResultDTO> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        put(params, "time", time);
        put(params, "size", size);
        put(params, "feedtype", feedType);
        runRequest(ctx, API_HOME_FEED, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                HomeFeedResultDTO rs = JSON.parseObject(response, HomeFeedResultDTO.class);
                // A null time means the newest entries were asked for, so the result is flagged
                // true; a page fetched after a given time is flagged false. time is declared final
                // so the anonymous callback can capture it.
                rs.setIsheaderadd(time == null);
                fun.apply(rs);
            }
        });
    }

}
