/*
 * Wraps the focus-guide endpoints: fetch and submit calls for recommended portfolios, users and
 * stocks, a larger user fetch, and a friend lookup by phone numbers. Every call builds a map with
 * buildParams(null), adds its fields through put, and sends it with noShowProgressRunRequest. Each
 * callback is an anonymous Callback.StringCallback whose success first calls super.success and
 * then passes a parsed list or a boolean to the caller's Function. Submit calls join the selected
 * ids with listToString into one comma-separated parameter. Callers get the shared object through
 * instance().
 */
package com.xs.portfolio.services;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.bean.FocusGuideBestStock;
import com.xs.portfolio.bean.FocusGuideInfo;
import com.xs.portfolio.bean.FocusGuideInvestMaster;
import com.xs.portfolio.bean.FocusGuidePortFolio;
import com.xs.portfolio.bean.UserProfileDTO;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FocusGuideService extends BaseService {

    /**
     * Created lazily; instance() builds it on the first call and returns the same object on later
     * calls.
     */
    private static FocusGuideService instance = null;

    public static FocusGuideService instance() {
        if (instance == null) {
            instance = new FocusGuideService();
        }
        return instance;
    }

    /**
     * Joins the list elements with commas and no trailing separator. String.valueOf turns a null
     * element into the text null. For example [3, 7, 12] gives "3,7,12", a one-element list gives
     * just that element, and an empty list gives an empty string.
     */
    private static String listToString(List list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            // Only the last element is appended without a comma, which keeps a separator off the
            // end of the result.
            if (i == list.size() - 1) {//最后一个元素
                sb.append(String.valueOf(list.get(i)));
            } else {
                sb.append(String.valueOf(list.get(i)) + ",");
            }
        }
        return sb.toString();
    }

    /**
     * 组合提交
     *
     * @param ctx
     * @param ids
     * @param fun
     */
    public void setRecommendGroup(Activity ctx, List<Long> ids, Function<Boolean> fun) {
        final Map<String, String> params = buildParams(null);
        // The selected portfolio ids go as one comma-joined string, so ids [5, 9] become
        // portfolioIds=5,9.
        put(params, "portfolioIds", listToString(ids));
        noShowProgressRunRequest(ctx, API_FOCUSGUIDE_RECOMMENDGROUP_COMMIT, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                // Success is reported only when the body is exactly the text true. Any other body,
                // including null, gives the caller false. This callback overrides only success;
                // among the submit calls, only setBestStock also overrides error.
                fun.apply(response != null && response.equals("true"));
            }
        });
    }

    /**
     * 获取组合
     *
     * @param ctx
     * @param fun
     */
    public void getRecommendGroup(Activity ctx, Function<List<FocusGuideInfo>> fun) {
        final Map<String, String> params = buildParams(null);
        // Asks for the first page of up to 20 portfolios. Page sizes differ per fetch: 8 in
        // getInvestMaster, and 200 in getInvestMaster2 and getBestStock.
        put(params, "pagenum", 1);
        put(params, "pagesize", 20);
        noShowProgressRunRequest(ctx, API_FOCUSGUIDE_RECOMMENDGROUP, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                // The body must be a JSON object whose protofilioList array holds one entry per
                // portfolio. The key is used as written, so it must match the response exactly.
                JSONObject obj = JSON.parseObject(response);
                JSONArray arr = obj.getJSONArray("protofilioList");
                List<FocusGuideInfo> list = new ArrayList<>();
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject tmp = arr.getJSONObject(i);
                    FocusGuidePortFolio info = new FocusGuidePortFolio();
                    // protofilioID is read as a string and then parsed, so a missing or
                    // non-numeric value makes Long.parseLong throw NumberFormatException inside
                    // the callback.
                    info.setProtofilioID(Long.parseLong(tmp.getString("protofilioID")));
                    info.setImg(tmp.getString("img"));
                    info.setName(tmp.getString("name"));
                    info.setYearRatio(tmp.getString("yearRatio"));
                    list.add(info);
                }
                // The portfolio entries are collected as FocusGuideInfo, so the three guide
                // fetches hand back the same list type.
                fun.apply(list);
            }
        });
    }

    /**
     * 投资高手提交
     *
     * @param ctx
     * @param ids
     * @param fun
     */
    public void setInvestMaster(Activity ctx, List<Long> ids, Function<Boolean> fun) {
        final Map<String, String> params = buildParams(null);
        // The current user from CommonUtils.getUserId is sent as followerId, next to the
        // comma-joined userIds of the chosen users.
        put(params, "followerId", CommonUtils.getUserId(ctx));
        put(params, "userIds", listToString(ids));
        noShowProgressRunRequest(ctx, API_FOCUSGUIDE_INVESTMASTER_COMMIT, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(response != null && response.equals("true"));
            }
        });
    }

    /**
     * 投资高手获取
     *
     * @param ctx
     * @param fun
     */
    public void getInvestMaster(Activity ctx, Function<List<FocusGuideInfo>> fun) {
        final Map<String, String> params = buildParams(null);
        put(params, "pagenum", 1);
        // Only the first eight users are requested here.
        put(params, "pagesize", 8);
        noShowProgressRunRequest(ctx, API_FOCUSGUIDE_INVESTMASTER, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                JSONObject obj = JSON.parseObject(response);
                JSONArray arr = obj.getJSONArray("userProfileDTOList");
                List<FocusGuideInfo> list = new ArrayList<>();
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject tmp = arr.getJSONObject(i);
                    FocusGuideInvestMaster info = new FocusGuideInvestMaster();
                    info.setUserId(Long.parseLong(tmp.getString("userId")));
                    info.setNickName(tmp.getString("nickName"));
                    info.setProfileImageUrl(tmp.getString("profileImageUrl"));
                    list.add(info);
                }
                fun.apply(list);
            }
        });
    }

    /**
     * Uses the same endpoint and parsing as getInvestMaster, but asks for up to 200 users and
     * builds plain UserProfileDTO objects instead of FocusGuideInvestMaster entries.
     */
    public void getInvestMaster2(Activity ctx, Function<List<UserProfileDTO>> fun) {
        final Map<String, String> params = buildParams(null);
        put(params, "pagenum", 1);
        put(params, "pagesize", 200);
        noShowProgressRunRequest(ctx, API_FOCUSGUIDE_INVESTMASTER, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                JSONObject obj = JSON.parseObject(response);
                JSONArray arr = obj.getJSONArray("userProfileDTOList");
                List<UserProfileDTO> list = new ArrayList<>();
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject tmp = arr.getJSONObject(i);
                    UserProfileDTO info = new UserProfileDTO();
                    info.setUserId(Long.parseLong(tmp.getString("userId")));
                    info.setNickName(tmp.getString("nickName"));
                    info.setProfileImageUrl(tmp.getString("profileImageUrl"));
                    list.add(info);
                }
                fun.apply(list);
            }
        });
    }

    /**
     * 精选个股提交
     *
     * @param ctx
     * @param ids
     * @param fun
     */
    public void setBestStock(Activity ctx, List<Long> ids, Function<Boolean> fun) {
        final Map<String, String> params = buildParams(null);
        // This submit sends the current user under userId, while setInvestMaster sends the same
        // value as followerId.
        put(params, "userId", CommonUtils.getUserId(ctx));
        put(params, "stockIds", listToString(ids));
        noShowProgressRunRequest(ctx, API_FOCUSGUIDE_BESTSTOCK_COMMIT, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(response != null && response.equals("true"));
            }

            // Because of this override, the caller also receives false when the request fails. fun
            // is called before the base error handling, and the base handler's return value is
            // passed through unchanged.
            @Override
            protected boolean error(VolleyError error, String msg) {
                fun.apply(false);
                return super.error(error, msg);
            }
        });
    }

    /**
     * 精选个股获取
     *
     * @param ctx
     * @param fun
     */
    public void getBestStock(Activity ctx, Function<List<FocusGuideInfo>> fun) {
        final Map<String, String> params = buildParams(null);
        put(params, "pagenum", 1);
        // Asks for up to 200 stocks in a single page.
        put(params, "pagesize", 200);
        noShowProgressRunRequest(ctx, API_FOCUSGUIDE_BESTSTOCK, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                JSONObject obj = JSON.parseObject(response);
                // Each hotStockDTOList entry becomes a FocusGuideBestStock with its id, name, code
                // and reason text.
                JSONArray arr = obj.getJSONArray("hotStockDTOList");
                List<FocusGuideInfo> list = new ArrayList<>();
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject tmp = arr.getJSONObject(i);
                    FocusGuideBestStock info = new FocusGuideBestStock();
                    info.setStockId(Long.parseLong(tmp.getString("stockId")));
                    info.setStockName(tmp.getString("stockName"));
                    info.setStockCode(tmp.getString("stockCode"));
                    info.setReason(tmp.getString("reason"));
                    list.add(info);
                }
                fun.apply(list);
            }
        });
    }


    /**
     * 推荐朋友获取
     *
     * @param ctx
     * @param fun
     */
    public void getFriends(Activity ctx, List<String> numberList, Function<List<UserProfileDTO>> fun) {
        final Map<String, String> params = buildParams(null);
        // A null or empty number list is replaced by a fixed two-entry default string, so
        // phonenumbers is always sent. Otherwise the numbers are joined with commas.
        if (numberList == null || numberList.size() == 0) {
            put(params, "phonenumbers", "10000000000,10000000001");
        }else{
            put(params, "phonenumbers", listToString(numberList));
        }

        noShowProgressRunRequest(ctx, API_FOCUSGUIDE_FRIEND, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                super.success(response);
                JSONObject obj = JSON.parseObject(response);
                JSONArray arr = obj.getJSONArray("userProfileDTOList");
                List<UserProfileDTO> list = new ArrayList<>();
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject tmp = arr.getJSONObject(i);
                    UserProfileDTO info = new UserProfileDTO();
                    info.setNickName(tmp.getString("nickName"));
                    info.setProfileImageUrl(tmp.getString("profileImageUrl"));
                    // Here userId is read with fastjson's getLong, which converts the value
                    // itself, instead of passing a string to Long.parseLong as the other parsers
                    // in this class do.
                    info.setUserId(tmp.getLong("userId"));
                    list.add(info);
                }
                fun.apply(list);
            }
        });
    }
}
