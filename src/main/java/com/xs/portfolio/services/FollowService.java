/*
 * Sends follow and unfollow requests for four kinds of target: users, stocks, portfolios and
 * rstocks. Each method fills a fresh HashMap with the ids it needs and sends it to the matching
 * endpoint through runRequest. Its success callback then passes Boolean.valueOf(response) to the
 * caller. The maps are created directly rather than through buildParams(null). Callers get the
 * shared object through instance().
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.HashMap;
import java.util.Map;

public class FollowService extends BaseService {

    /**
     * Created lazily; instance() builds it on the first call and returns the same object
     * afterwards.
     */
    private static FollowService instance = null;

    public static FollowService instance() {
        if (instance == null) {
            instance = new FollowService();
        }
        return instance;
    }

    /**
     * 关注一个用户
     *
     * @param ctx
     * @param userId
     * @param followerId
     * @param fun
     */
    public void user(Activity ctx, Long userId, Long followerId, Function<Boolean> fun) {
        // The map starts empty, and put adds the Long ids to it one by one.
        Map<String, String> params = new HashMap<>();
        put(params, "userId", userId);
        put(params, "followerId", followerId);
        runRequest(ctx, API_FOLLOW_USER, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                // Boolean.valueOf returns true only for the text true, ignoring case. Any other
                // body, including null, gives the caller false.
                fun.apply(Boolean.valueOf(response));
            }
        });
    }

    /**
     * 取消关注一个用户
     *
     * @param ctx
     * @param userId
     * @param followerId
     * @param fun
     */
    public void cancelUser(Activity ctx, Long userId, Long followerId, Function<Boolean> fun) {
        // Takes the same two ids as user but sends them to the cancel endpoint. The result follows
        // the same true-only rule.
        Map<String, String> params = new HashMap<>();
        put(params, "userId", userId);
        put(params, "followerId", followerId);
        runRequest(ctx, API_FOLLOW_USER_CANCEL, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(Boolean.valueOf(response));
            }
        });
    }

    /**
     * 关注股票
     *
     * @param ctx
     * @param userId
     * @param stockId
     * @param fun
     */
    public void stock(Activity ctx, Long userId, Long stockId, Function<Boolean> fun) {
        Map<String, String> params = new HashMap<>();
        // The stock pair sends stockId alongside userId; cancelStock sends the same two keys to
        // its cancel endpoint.
        put(params, "userId", userId);
        put(params, "stockId", stockId);
        runRequest(ctx, API_FOLLOW_STOCK, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(Boolean.valueOf(response));
            }
        });
    }

    /**
     * 取消关注股票
     *
     * @param ctx
     * @param userId
     * @param stockId
     * @param fun
     */
    public void cancelStock(Activity ctx, Long userId, Long stockId, Function<Boolean> fun) {
        Map<String, String> params = new HashMap<>();
        put(params, "userId", userId);
        put(params, "stockId", stockId);
        runRequest(ctx, API_FOLLOW_STOCK_CANCEL, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(Boolean.valueOf(response));
            }
        });
    }

    /**
     * 关注组合
     *
     * @param ctx
     * @param userId
     * @param portfolioId
     * @param investShare
     * @param userNickName
     * @param portfolioName
     * @param fun
     */
    public void portfolio(Activity ctx, Long userId, Long portfolioId, Double investShare, String userNickName, String portfolioName, Function<Boolean> fun) {
        // Sends the most fields of any method here: besides the two ids, it carries the invest
        // share as a Double plus the portfolio name and the user's nick name as text.
        Map<String, String> params = new HashMap<>();
        put(params, "userId", userId);
        put(params, "portfolioId", portfolioId);
        put(params, "investShare", investShare);
        put(params, "portfolioName", portfolioName);
        put(params, "userNickName", userNickName);

        runRequest(ctx, API_FOLLOW_PORTFOLIO, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(Boolean.valueOf(response));
            }
        });
    }

    /**
     * 取消关注组合
     *
     * @param ctx
     * @param userId
     * @param portfolioId
     * @param fun
     */
    public void cancelPortfolio(Activity ctx, Long userId, Long portfolioId, Function<Boolean> fun) {
        // Only the two ids are needed to cancel; the share and the names sent by portfolio are not
        // repeated.
        Map<String, String> params = new HashMap<>();
        put(params, "userId", userId);
        put(params, "portfolioId", portfolioId);
        runRequest(ctx, API_FOLLOW_PORTFOLIO_CANCEL, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(Boolean.valueOf(response));
            }
        });
    }

    /**
     * 关注牛股（荐股）
     *
     * @param ctx
     * @param userId
     * @param rstockId
     * @param fun
     */
    public void rstock(Activity ctx, Long userId, Long rstockId, Function<Boolean> fun) {
        Map<String, String> params = new HashMap<>();
        // rstock and cancelRstock send the target under rstockId, a key separate from the stockId
        // used by stock and cancelStock.
        put(params, "userId", userId);
        put(params, "rstockId", rstockId);
        runRequest(ctx, API_FOLLOW_RSTOCK, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(Boolean.valueOf(response));
            }
        });
    }

    /**
     * 取消关注牛股（荐股）
     *
     * @param ctx
     * @param userId
     * @param rstockId
     * @param fun
     */
    public void cancelRstock(Activity ctx, Long userId, Long rstockId, Function<Boolean> fun) {
        Map<String, String> params = new HashMap<>();
        put(params, "userId", userId);
        put(params, "rstockId", rstockId);
        runRequest(ctx, API_FOLLOW_RSTOCK_CANCEL, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(Boolean.valueOf(response));
            }
        });
    }
}
