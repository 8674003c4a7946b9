/*
 * Builds authenticated requests for portfolio data: a user's portfolio list, their adjustment
 * records and statistics over a duration. Each method first calls getTokenParams, so the URL
 * becomes the endpoint followed by the userkey, timestamp and accesstoken query string. It then
 * puts the remaining arguments into a parameter map and wraps them in a FastJsonRequest typed to
 * the matching DTO. Finally it dispatches that request through runRequest and returns it. If the
 * user has no user key, AuthFailureException propagates before any request is built or sent.
 */
package com.xs.portfolio.reqfactory;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xs.portfolio.model.AdjustmentListDTO;
import com.xs.portfolio.model.ProtofilioListDTO;
import com.xs.portfolio.model.ProtofilioStatisticsDTO;
import com.xs.portfolio.persistence.Constant;
import com.xs.portfolio.web.FastJsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 模拟操作相关请求
 *
 */
public class PortfolioRequestFactory extends BaseRequestFactory {

    private static volatile PortfolioRequestFactory instance;

    /**
     * 创建请求实例
     *
     * @return 返回请求实例
     */
    public static PortfolioRequestFactory getInstance() {
        // Lazily created single instance, shared by all callers.
        if (instance == null)
            instance = new PortfolioRequestFactory();

        return instance;
    }

    /**
     * 创建投资组合请求
     *
     * @param pageNum         当前页
     * @param pageSize        页大小
     * @param ctx             上下文
     * @param successListener 成功侦听器
     * @param errorListener   失败侦听器
     * @return 返回请求
     * @throws AuthFailureException 验证失败
     */
    public Request<ProtofilioListDTO> createPortfolioRequest(String userID,
                                                             Integer pageNum,
                                                             Integer pageSize,
                                                             Context ctx,
                                                             Response.Listener<ProtofilioListDTO> successListener,
                                                             Response.ErrorListener errorListener)
            throws AuthFailureException {
        // Concatenates the endpoint with the token query string, e.g. endpoint followed by
        // "?userkey=u&timestamp=1000&accesstoken=…". A fresh timestamp is taken on every call, so
        // each request carries its own token.
        String url = String.format("%s%s", Constant.API_USER_PORTFOLIO, super.getTokenParams(ctx));

        Map<String, Object> params = new HashMap<>();
        // The paging values travel in the parameter map, not the URL, and are put into it exactly
        // as passed, nulls included.
        params.put("userID", userID);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        // This uses the FastJsonRequest constructor without the boolean flag that the app factory
        // passes.
        FastJsonRequest<ProtofilioListDTO> fastJson = new FastJsonRequest<>(url, params,
                ProtofilioListDTO.class, successListener, errorListener);
        // The request is queued only when ctx is a BaseActivity; the same object is returned
        // either way.
        runRequest(ctx, fastJson);

        return fastJson;
    }

    /**
     * 创建调仓记录请求
     *
     * @param pageNum         当前页
     * @param pageSize        页大小
     * @param ctx             上下文
     * @param successListener 成功侦听器
     * @param errorListener   失败侦听器
     * @return 返回请求
     * @throws AuthFailureException 验证失败
     */
    public Request<AdjustmentListDTO> createAdjustmentRequest(String userID,
                                                              Integer pageNum,
                                                              Integer pageSize,
                                                              Context ctx,
                                                              Response.Listener<AdjustmentListDTO> successListener,
                                                              Response.ErrorListener errorListener)
            throws AuthFailureException {
        // Same signing and paging as the portfolio list request, but against the adjustment
        // endpoint and decoded as AdjustmentListDTO.
        String url = String.format("%s%s", Constant.API_PORTFOLIO_ADJUST, super.getTokenParams(ctx));

        Map<String, Object> params = new HashMap<>();
        params.put("userID", userID);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        FastJsonRequest<AdjustmentListDTO> fastJson = new FastJsonRequest<>(url, params,
                AdjustmentListDTO.class, successListener, errorListener);
        runRequest(ctx, fastJson);

        return fastJson;
    }

    /**
     * 创建统计请求
     *
     * @param duration        时长
     * @param ctx             上下文
     * @param successListener 成功侦听器
     * @param errorListener   失败侦听器
     * @return 返回请求
     * @throws AuthFailureException 验证失败
     */
    public Request<ProtofilioStatisticsDTO> createStatisticsRequest(String userID,
                                                                    Integer duration,
                                                                    Context ctx,
                                                                    Response.Listener<ProtofilioStatisticsDTO> successListener,
                                                                    Response.ErrorListener errorListener)
            throws AuthFailureException {
        // Statistics take a duration instead of paging values. The URL is signed the same way, so
        // a missing user key aborts here with AuthFailureException too.
        String url = String.format("%s%s", Constant.API_PORTFOLIO_STAT, super.getTokenParams(ctx));

        Map<String, Object> params = new HashMap<>();
        params.put("userID", userID);
        // Only userID and duration are sent; there are no paging values for this request.
        params.put("duration", duration);

        FastJsonRequest<ProtofilioStatisticsDTO> fastJson = new FastJsonRequest<>(url, params,
                ProtofilioStatisticsDTO.class, successListener, errorListener);
        runRequest(ctx, fastJson);

        return fastJson;
    }
}
