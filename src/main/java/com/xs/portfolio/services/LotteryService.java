/*
 * Backs the lottery screens. It loads the rules with their prize slots, runs a draw, lists the
 * user's prizes and the winning results, and stores or checks the user's phone number. Each call
 * builds a map with buildParams(null) and sends it with noShowProgressRunRequest. In success it
 * either parses the JSON body by hand into beans before calling the caller's Function, or, for the
 * two phone calls, reports true only when the body is the text true. Callers get the shared object
 * through instance().
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.bean.LotteryAward;
import com.xs.portfolio.bean.LotteryClass;
import com.xs.portfolio.bean.LotteryInfo;
import com.xs.portfolio.bean.LotteryResult;
import com.xs.portfolio.bean.LotteryUnit;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LotteryService extends BaseService {
    private static LotteryService instance = null;

    public static LotteryService instance() {
        if (instance == null) {
            instance = new LotteryService();
        }
        return instance;
    }

    /**
     * 得到所有奖品信息
     *
     * @param ctx
     * @param fun
     */
    public void getUserAward(Activity ctx, Function<List<LotteryAward>> fun) {
        final Map<String, String> params = buildParams(null);
        // Only the calls tied to the current user add ouserId. getLotteryClass, getLotteryExecute
        // and getLotteryResults send just the map from buildParams(null).
        put(params, "ouserId", CommonUtils.getUserId(ctx));
        noShowProgressRunRequest(ctx, API_LOTTERY_AWARD, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                // The body is a bare JSON array. Each element's date and title fill a
                // LotteryAward, with date stored through setTime.
                JSONArray arr = JSON.parseArray(response);
                List<LotteryAward> list = new ArrayList<LotteryAward>();
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    LotteryAward info = new LotteryAward();
                    info.setTime(obj.getString("date"));
                    info.setTitle(obj.getString("title"));
                    list.add(info);
                }
                fun.apply(list);
            }
        });
    }

    /**
     * 获取类型信息
     *
     * @param ctx
     * @param fun
     */
    public void getLotteryClass(Activity ctx, Function<LotteryInfo> fun) {
        final Map<String, String> params = buildParams(null);
        noShowProgressRunRequest(ctx, API_LOTTERY_RULE, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                JSONObject json = JSON.parseObject(response);
                LotteryInfo info = new LotteryInfo();
                // getIntValue and getBooleanValue return 0 and false for missing keys, so an
                // absent score, index or needShare never throws here.
                info.setScore(json.getIntValue("score"));
                info.setTheme(json.getString("theme"));
                JSONArray arr = json.getJSONArray("awards");
                List<LotteryClass> list = new ArrayList<LotteryClass>();
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    LotteryClass lc = new LotteryClass();
                    // The index key is stored through setIdx and needShare through setShare. The
                    // list is attached to the LotteryInfo before the caller sees it.
                    lc.setIdx(obj.getIntValue("index"));
                    lc.setLabel(obj.getString("label"));
                    lc.setShare(obj.getBooleanValue("needShare"));
                    list.add(lc);
                }
                info.setList(list);
                fun.apply(info);
            }
        });
    }

    /**
     * 进行抽奖
     *
     * @param ctx
     * @param fun
     */
    public void getLotteryExecute(Activity ctx, Function<LotteryUnit> fun) {
        final Map<String, String> params = buildParams(null);
        noShowProgressRunRequest(ctx, API_LOTTERY_EXECUTE, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                // idx, score and surplus are read with getIntValue, so each defaults to 0 when
                // missing. label, award, message and imageUrl stay null when their keys are
                // absent.
                JSONObject json = JSON.parseObject(response);
                LotteryUnit lu = new LotteryUnit();
                lu.setIdx(json.getIntValue("idx"));
                lu.setScore(json.getIntValue("score"));
                lu.setSurplus(json.getIntValue("surplus"));
                lu.setLabel(json.getString("label"));
                lu.setAward(json.getString("award"));
                lu.setMessage(json.getString("message"));
                lu.setImageUrl(json.getString("imageUrl"));
                fun.apply(lu);
            }
        });

    }

    /**
     * 获取中奖列表
     *
     * @param ctx
     * @param fun
     */
    public void getLotteryResults(Activity ctx, Function<List<LotteryResult>> fun) {
        final Map<String, String> params = buildParams(null);
        noShowProgressRunRequest(ctx, API_LOTTERY_TOP, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                List<LotteryResult> list = new ArrayList<>();
                // As with getUserAward, the body is a bare JSON array, here holding one object per
                // winning result.
                JSONArray arr = JSON.parseArray(response);
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    LotteryResult lr = new LotteryResult();
                    // getLongValue gives 0 for a missing userId. nikeName is read under that exact
                    // key, so the response must use the same spelling.
                    lr.setUserId(obj.getLongValue("userId"));
                    lr.setAwardLabel(obj.getString("awardLabel"));
                    lr.setAwardName(obj.getString("awardName"));
                    lr.setMobile(obj.getString("mobile"));
                    lr.setNikeName(obj.getString("nikeName"));
                    lr.setDate(obj.getString("date"));
                    list.add(lr);
                }
                fun.apply(list);
            }
        });
    }

    /**
     * Sends the phone number and its code, under verifyCode, for the current user. Only the exact
     * body true counts as stored.
     */
    public void setTelephoneNumber(Activity ctx, String phoneNumber, String verify, Function<Boolean> fun) {
        final Map<String, String> params = buildParams(null);
        put(params, "ouserId", CommonUtils.getUserId(ctx));
        put(params, "phoneNumber", phoneNumber);
        put(params, "verifyCode", verify);
        noShowProgressRunRequest(ctx, API_LOTTERY_PHONENUMBER, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(response != null && response.equals("true"));
            }
        });
    }

    /**
     * Asks whether the current user already has a phone number on record. Any body other than
     * true, including null, gives false.
     */
    public void haveTelephoneNumber(Activity ctx, Function<Boolean> fun) {
        final Map<String, String> params = buildParams(null);
        put(params, "ouserId", CommonUtils.getUserId(ctx));
        noShowProgressRunRequest(ctx, API_LOTTERY_HAVEPHONENUMBER, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(response != null && response.equals("true"));
            }
        });
    }
}
