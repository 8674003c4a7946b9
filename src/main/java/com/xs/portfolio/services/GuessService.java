/*
 * Loads and acts on guesses: it fetches the list and a single detail, creates a guess, and joins
 * one with a stake. List and detail bodies are mapped straight onto beans by fastjson, and an
 * empty body gives the caller null. createGuess goes through runRequest, and the other calls go
 * through noShowProgressRunRequest. The current user id from CommonUtils.getUserId is sent as
 * ouserId for the list and the detail.
 */
package com.xs.portfolio.services;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.bean.GuessData;
import com.xs.portfolio.bean.GuessDataDetail;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.List;
import java.util.Map;

public class GuessService extends BaseService {
    /**
     * Created lazily; instance() builds it on the first call and returns the same object
     * afterwards.
     */
    private static GuessService instance = null;

    public static GuessService instance() {
        if (instance == null) {
            instance = new GuessService();
        }
        return instance;
    }

    /**
     * 获取竞猜列表
     *
     * @param ctx
     * @param fun
     */
    public void getGuessList(Activity ctx, Function<List<GuessData>> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "ouserId", CommonUtils.getUserId(ctx));
        noShowProgressRunRequest(ctx, API_GUESS_LIST, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                // TextUtils.isEmpty treats both a null and a zero-length body as empty. In that
                // case fun receives null, not an empty list, so callers must check for null.
                if (!TextUtils.isEmpty(response)) {
                    // parseArray maps each array element onto a GuessData by matching JSON keys to
                    // its fields.
                    List<GuessData> list = JSONArray.parseArray(response, GuessData.class);
                    fun.apply(list);
                } else {
                    fun.apply(null);
                }
            }

        });
    }

    /**
     * 获取竞猜详情
     *
     * @param ctx
     * @param id
     * @param fun
     */
    public void getGuessDetail(Activity ctx, int id, Function<GuessDataDetail> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "id", id);
        put(params, "ouserId", CommonUtils.getUserId(ctx));
        noShowProgressRunRequest(ctx, API_GUESS_DETAIL, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                if (!TextUtils.isEmpty(response)) {
                    // The whole body is mapped onto one GuessDataDetail. The same empty-body rule
                    // as the list applies, so the caller may receive null.
                    GuessDataDetail obj = JSON.parseObject(response, GuessDataDetail.class);
                    fun.apply(obj);
                } else {
                    fun.apply(null);
                }
            }
        });
    }

    /**
     * @param style         0表示股票,1表示组合，2表示用户
     * @param id            style代表的编号
     * @param change        涨跌
     * @param amount        一份金额
     * @param agreeRate     赞成赔率
     * @param disagreeRate  反对赔率
     * @param endDate       结束时间
     * @param fun
     */
    public void createGuess(Activity ctx, int style, long id, int change, int amount, double agreeRate, double disagreeRate, String endDate, String title, Function<Boolean> fun) {
        final Map<String, String> params = buildParams(null);
        // style decides which key carries id: 0 sends stockId, 1 sends portfolioId and 2 sends
        // ouserId. Any other style sends no target id at all; for example, style 3 with id 42
        // sends only the shared fields below.
        switch (style) {
            case 0:
                put(params, "stockId", id);
                break;
            case 1:
                put(params, "portfolioId", id);
                break;
            case 2:
                put(params, "ouserId", id);
                break;
        }
        // The remaining fields are sent for every style.
        put(params, "change", change);
        put(params, "amount", amount);
        put(params, "agreeRate", agreeRate);
        put(params, "disagreeRate", disagreeRate);
        put(params, "endDate", endDate);
        put(params, "title", title);

        runRequest(ctx, API_GUESS_CREATE, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                // Any successful response counts as created, because the body is not checked.
                // joinGuess, by contrast, requires the body to be the text true.
                fun.apply(true);
            }
        });
    }

    /**
     * guessId 竞猜编号
     * agree  true赞成，false反对
     * amount 下注份数
     *
     * @param ctx
     * @param id
     * @param agree
     * @param amount
     * @param fun
     */
    public void joinGuess(Activity ctx, int id, boolean agree, long amount, Function<Boolean> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "guessId", id);
        put(params, "agree", agree);
        put(params, "amount", amount);
        noShowProgressRunRequest(ctx, API_GUESS_JOIN, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                // True is reported only for an exact body of true; any other body, including null,
                // gives false.
                fun.apply(response != null && response.equals("true"));
            }
        });
    }
}
