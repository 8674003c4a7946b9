/*
 * Builds the stock header request, an unsigned GET whose parameters are all carried in the URL
 * query string.
 */
package com.xs.portfolio.reqfactory;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xs.portfolio.model.StockHeadInfoResultDTO;
import com.xs.portfolio.persistence.Constant;
import com.xs.portfolio.web.FastJsonRequest;

/**
 * 股票相关请求
 *
 *
 */
public class StockRequestFactory extends BaseRequestFactory {

    private static volatile StockRequestFactory instance;

    /**
     * 创建请求实例
     *
     * @return 返回请求实例
     */
    public static StockRequestFactory getInstance() {
        if (instance == null)
            instance = new StockRequestFactory();

        return instance;
    }

    /**
     * 创建得到股票头请求
     *
     * @param stockCode       股票码
     * @param userId          用户ID
     * @param ctx             上下文
     * @param successListener 成功侦听器
     * @param errorListener   失败侦听器
     * @return 返回请求
     */
    public Request<StockHeadInfoResultDTO> createStockHeaderRequest(
            String stockCode, Long userId, Context ctx, Response.Listener<StockHeadInfoResultDTO> successListener, Response.ErrorListener errorListener) {
        // The stock code goes into the query string as given; for example, code 600000 yields
        // endpoint?code=600000.
        String url = String.format("%s?code=%s", Constant.API_STOCK_HEADER, stockCode);
        // userId is optional. When it is present it is appended, giving for example
        // endpoint?code=600000&userId=42, and when null the URL carries the code alone.
        if (userId != null)
            url += "&userId=" + userId.toString();

        // GET with null body parameters, since everything the request needs is already in the URL.
        FastJsonRequest<StockHeadInfoResultDTO> fastJson = new FastJsonRequest<>(Request.Method.GET, url, null,
                false, StockHeadInfoResultDTO.class, successListener, errorListener);
        runRequest(ctx, fastJson);

        return fastJson;
    }
}
