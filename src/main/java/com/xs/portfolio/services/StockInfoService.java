/*
 * Fetches three stock list endpoints (news, announce, report) and one detail endpoint from the
 * server. The list methods differ only in URL: each fills parameters from a StockInfoCriteria and
 * a Paginator. getStringCallback then converts the returned StockInfo array into a
 * HomeFeedResultDTO of HomeFeed entries. detail fetches one StockInfo by id, and both callbacks
 * call fun only from their success path.
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.xs.portfolio.bean.HomeFeed;
import com.xs.portfolio.bean.HomeFeedResultDTO;
import com.xs.portfolio.bean.StockInfo;
import com.xs.portfolio.enums.FeedType;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockInfoService extends BaseService {

    /**
     * Shared by every list callback; it parses the server's date text in the device's default time
     * zone.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static StockInfoService instance = null;

    public static StockInfoService instance() {
        if (instance == null) {
            instance = new StockInfoService();
        }
        return instance;
    }

    /**
     * Filter fields copied into request parameters by put; any of them may be left null.
     */
    public static class StockInfoCriteria {
        public Integer type;
        public Integer stockId;
        public String symbol;
        public String code;
    }

    public void news(Activity ctx, StockInfoCriteria criteria, Paginator paginator, final Function<HomeFeedResultDTO> fun) {
        String url = API_STOCK_INFO_NEW;

        // The map starts empty rather than from buildParams, so it holds only the criteria and
        // paginator fields.
        Map<String, String> params = new HashMap<String, String>();
        put(params, criteria);
        put(params, paginator);

        runRequest(ctx, url, params, getStringCallback(ctx, fun));
    }

    public void announce(Activity ctx, StockInfoCriteria criteria, Paginator paginator, final Function<HomeFeedResultDTO> fun) {
        String url = API_STOCK_INFO_ANNOUNCE;

        Map<String, String> params = new HashMap<String, String>();
        put(params, criteria);
        put(params, paginator);

        runRequest(ctx, url, params, getStringCallback(ctx, fun));
    }


    public void report(Activity ctx, StockInfoCriteria criteria, Paginator paginator, final Function<HomeFeedResultDTO> fun) {
        String url = API_STOCK_INFO_REPORT;

        Map<String, String> params = new HashMap<String, String>();
        put(params, criteria);
        put(params, paginator);

        runRequest(ctx, url, params, getStringCallback(ctx, fun));
    }

    public void detail(Activity ctx, String id, final Function<StockInfo> fun) {
        String url = API_STOCK_INFO_DETAIL;

        Map<String, String> params = new HashMap<String, String>();
        // Only the id is sent; getDetailCallback parses the response as a single StockInfo object.
        params.put("id", id);
        runRequest(ctx, url, params, getDetailCallback(ctx, fun));
    }

    private Callback.StringCallback getDetailCallback(Activity ctx, final Function<StockInfo> fun) {
        Callback.StringCallback sprintCallBack = new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                StockInfo rs = JSON.parseObject(response, StockInfo.class);
                fun.apply(rs);
            }
        };
        return sprintCallBack;
    }

    private Callback.StringCallback getStringCallback(Activity ctx, final Function<HomeFeedResultDTO> fun) {
        Callback.StringCallback sprintCallBack = new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                // An empty or null array still produces a DTO whose feed list is empty rather than
                // null.
                List<StockInfo> rs = JSON.parseArray(response, StockInfo.class);
                HomeFeedResultDTO dto = new HomeFeedResultDTO();
                List<HomeFeed> homeFeedList = new ArrayList<HomeFeed>();
                dto.setHomeFeedList(homeFeedList);
                if (rs != null && rs.size() > 0) {
                    for (StockInfo stockInfo : rs) {
                        HomeFeed homeFeed = new HomeFeed();
                        // Each StockInfo becomes an INFO feed entry. Its type enum's name becomes
                        // cType, and its stock id, converted to long, becomes fId.
                        homeFeed.setcId(stockInfo.getId());
                        homeFeed.setcTitle(stockInfo.getTitle());
                        homeFeed.setcType(stockInfo.getType().name());
                        homeFeed.setcUrl(stockInfo.getUrl());
                        homeFeed.setFeedType(FeedType.INFO.getValue());
                        homeFeed.setContent(stockInfo.getContent());
                        homeFeed.setfId(stockInfo.getStockId().longValue());
                        homeFeed.setfName(stockInfo.getStockName());
                        homeFeed.setfCode(stockInfo.getStockCode());

                        try {
                            // Dates must match yyyy-MM-dd HH:mm:ss. An unparsable date falls back
                            // to the current time, so the entry is still listed.
                            homeFeed.setTime(simpleDateFormat.parse(stockInfo.getDate()).getTime());
                        } catch (ParseException e) {
                            homeFeed.setTime(System.currentTimeMillis());
                        }
                        homeFeed.setDiskLikeNumber(stockInfo.getDiskLikeNumber());

                        homeFeed.setLikeNumber(stockInfo.getLikeNumber());

                        homeFeedList.add(homeFeed);
                    }
                }

                fun.apply(dto);
            }
        };
        return sprintCallBack;
    }


    private void put(Map<String, String> params, StockInfoCriteria criteria) {
        // A null map or null criteria adds nothing; otherwise all four fields are handed to the
        // three-argument put overload.
        if (params != null && criteria != null) {
            put(params, "type", criteria.type);
            put(params, "stockId", criteria.stockId);
            put(params, "symbol", criteria.symbol);
            put(params, "code", criteria.code);
        }
    }

}
